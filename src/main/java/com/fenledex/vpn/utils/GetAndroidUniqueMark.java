package com.fenledex.vpn.utils;

import android.content.Context;

/**
 * The older name of the device id; the same id as GetSomeUniqueKeys.getUniqueId.
 */
public class GetAndroidUniqueMark {

    public static String getUniqueId(Context context) {
        return GetSomeUniqueKeys.getUniqueId(context);
    }
}
