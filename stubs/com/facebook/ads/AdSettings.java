// Plain stand-in for the Facebook Audience Network AdSettings (the ad service is not part of this
// build, so debugger and test mode have nothing to switch).
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    public static void turnOnSDKDebugger(Context context) {}

    public static void setTestMode(boolean testMode) {}
}
