package com.fenledex.vpn.utils

import android.util.Log

/**
 * Debug log. A class with a companion, because Java calls it as LogUtils.Companion.d(...).
 */
class LogUtils {
    companion object {
        fun d(tag: String?, msg: String?) {
            Log.d(tag, msg ?: "null")
        }
    }
}
