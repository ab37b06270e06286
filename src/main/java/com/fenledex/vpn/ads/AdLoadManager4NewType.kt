/*
 * Sends an ad load request to the AdsRepository4NewType singleton, choosing the repository call by
 * ad type. On every call the manager first registers itself with AdsStatus as a state listener.
 * Its state callback is empty, so any reaction to load results comes from other AdsStatus
 * listeners.
 */
package com.fenledex.vpn.ads

import android.content.Context

import com.fenledex.vpn.App
import com.fenledex.vpn.adapter.AdsStatus
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition
import com.fenledex.vpn.data.AdsCacheData.AdSource
import com.fenledex.vpn.data.AdsCacheData.AdType
import com.fenledex.vpn.repository.AdsRepository4NewType

class AdLoadManager4NewType : AdLoadListenerInterface {
    private var context: Context? = null
    /**
     * Fetched once when the singleton is built, using the application context.
     */
    private var adsRepository = AdsRepository4NewType.getInstance(App.applicationContext)


    companion object {
        @Volatile
        private var instance: AdLoadManager4NewType? = null

        // Double-checked locking on the volatile field makes concurrent first callers share one
        // instance.
        fun getInstance(): AdLoadManager4NewType {
            return instance ?: synchronized(this) {
                instance ?: AdLoadManager4NewType().also { instance = it }
            }
        }
    }


    fun loadAdByType(
        adCachePosition: AdCachePosition,
        adType: AdType,
        context: Context?
    ) {
        // Keeps only the application context, so a passed Activity is not held past its lifetime.
        this.context = context?.applicationContext
        AdsStatus.addStateListener(this)
        when (adType) {
            // The caller's context only gates this branch; the repository always receives
            // App.applicationContext.
            AdType.INTERSTITIALAD -> if (context != null) {
                adsRepository.loadInterstitialAd(App.applicationContext, adCachePosition, AdSource.AdMob)
            }

            // Native loads need no context and run even when context is null.
            AdType.NATIVEAD -> adsRepository.loadNativeAd(adCachePosition)

            // Unlike the interstitial branch, the banner load receives the caller's own context.
            AdType.BANNERAD -> if (context != null) {
                adsRepository.loadBannerAd(context, AdSource.AdMob)
            }

            else -> {}
        }
    }

    override fun onStateChange(
        state: AdLoadListenerInterface.State,
        adCachePosition: AdCachePosition,
        type: AdType,
        adSource: AdSource
    ) {
        //empty
    }

}
