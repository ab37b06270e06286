package com.fenledex.vpn.utils;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Status-bar icon colour. The type argument names the system's way of doing it; the callers pass 3,
 * the standard Android one (API 23+), which is the only one used here.
 */
public class StatusBarUtil {

    /** Light icons, for a dark status bar. */
    public static void setStatusBarDarkMode(Activity activity, int type) {
        setLightStatusBar(activity, false);
    }

    /** Dark icons, for a light status bar. */
    public static void setStatusBarLightMode(Activity activity, int type) {
        setLightStatusBar(activity, true);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        Window window = activity.getWindow();
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }
}
