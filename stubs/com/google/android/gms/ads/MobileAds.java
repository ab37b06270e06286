// Plain stand-in for the Google Mobile Ads MobileAds entry point (the ad service is not part of
// this build, so there is nothing to start).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {}

    public static void setRequestConfiguration(RequestConfiguration configuration) {}
}
