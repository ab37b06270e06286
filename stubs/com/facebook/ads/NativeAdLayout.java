// Plain stand-in for the Facebook Audience Network NativeAdLayout (the ad service is not part of
// this build): an empty container that layouts can declare and the app can hide.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
