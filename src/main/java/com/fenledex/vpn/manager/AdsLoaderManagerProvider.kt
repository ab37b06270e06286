/*
 * Gives callers one access point to the interstitial, native and banner ad load managers. Each
 * provider method simply returns whatever that manager's getInstance() returns.
 */
package com.fenledex.vpn.manager

import com.fenledex.vpn.ads.BannerAdLoadManager
import com.fenledex.vpn.ads.InterstitialAdLoadManager
import com.fenledex.vpn.ads.NativeAdLoadManager

object AdsLoaderManagerProvider {

    fun providerInterstitialAdLoadManager(): InterstitialAdLoadManager {
        return InterstitialAdLoadManager.getInstance()
    }

    fun providerNativeAdLoadManager(): NativeAdLoadManager {
        return NativeAdLoadManager.getInstance()
    }

    fun providerBannerLoadManager(): BannerAdLoadManager {
        return BannerAdLoadManager.getInstance()
    }
}
