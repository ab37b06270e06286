/*
 * Counts down for the given duration and ignores each tick; when finished it logs a debug message
 * and sets the shared HomeFragment.bannerAdShowed flag back to false.
 */
package com.fenledex.vpn.ui.fragment

import android.os.CountDownTimer

import com.fenledex.vpn.utils.LogUtils

open class AutoRefreshTimer internal constructor(
    private val autoRefreshAdsTime: Long,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // No operation needed on tick
    }

    override fun onFinish() {
        LogUtils.d("ADS_MEM_TEST", "可以刷新--native_banner-admob")
        HomeFragment.bannerAdShowed = false
    }
}
