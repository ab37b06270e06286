/*
 * Decides whether to start an interstitial load for a cache position, and later attaches a display
 * position to an ad that was already loaded. loadAd builds a MyInterstitialAd and starts an
 * InterstitialAdLoader only when AdsMemoryCache has no entry for the position. An entry whose ad
 * has been shown is removed, so the next call can load again. setAdPosition reads the cached ad
 * back and asks its loader to bind a new listener that carries the display position.
 */
package com.fenledex.vpn.ads

import com.fenledex.vpn.dao.MyInterstitialAd
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition
import com.fenledex.vpn.data.AdsCacheData.AdSource
import com.fenledex.vpn.data.AdsCacheData.AdType
import com.fenledex.vpn.data.AdsCacheData.Position
import com.fenledex.vpn.data.AdsMemoryCache

class InterstitialAdLoadManager {
    companion object {
        @Volatile
        private var instance: InterstitialAdLoadManager? = null

        fun getInstance(): InterstitialAdLoadManager {
            return instance ?: synchronized(this) {
                instance ?: InterstitialAdLoadManager().also { instance = it }
            }
        }
    }

    fun loadAd(
        adId: String,
        position: AdCachePosition,
        adType: AdType,
        adSource: AdSource
    ) {
        val myInterstitialAd = MyInterstitialAd()
        val memoryCacheValue = AdsMemoryCache.get(position)
        // These reads happen before the loader writes its placeholder, so they describe the cache
        // as it was before this call.
        val isExistInMemCache = AdsMemoryCache.wasExist(position)
        myInterstitialAd.setAdCachePosition(position)
        myInterstitialAd.setAdType(adType)
        myInterstitialAd.setAdSource(adSource)
        myInterstitialAd.setAdId(adId)

        if (!isExistInMemCache) {
            val interstitialAdLoader = InterstitialAdLoader(myInterstitialAd, adId)
            interstitialAdLoader.loadAd()
            myInterstitialAd.setInterstitialAdLoader(interstitialAdLoader)
        } else {
            if (memoryCacheValue != null && memoryCacheValue.mMyInterstitialAd != null) {
                val cachedInterstitialAd = memoryCacheValue.mMyInterstitialAd
                // A shown ad is only evicted here; the reload happens on the next loadAd call,
                // which finds the position empty.
                if (cachedInterstitialAd!!.isShowed()) {
                    AdsMemoryCache.remove(position)
                } else {
                    // An ad that has not yet been shown is kept, whether it is still loading or
                    // ready.
                    return
                }
            }
        }
    }


    /**
     * This does nothing when the position has no cache entry, no cached ad, or a loader without an
     * AdMob ad. It must run after a load has started, because the loader is attached during
     * loadAd.
     */
    fun setAdPosition(
        position: Position,
        adCachePosition: AdCachePosition
    ) {
        val memoryCacheValue = AdsMemoryCache.get(adCachePosition)
        if (memoryCacheValue != null) {
            val myInterstitialAd = memoryCacheValue.mMyInterstitialAd
            val interstitialAd = myInterstitialAd?.getAdMobInterstitialAd()
            // The listener set here replaces the one from loadAd, so click and show counts go to
            // this Position instead of Position.NULL.
            myInterstitialAd?.getInterstitialAdLoader()?.setPosition(adCachePosition, position, interstitialAd)
        }
    }
}
