/*
 * Starts an AdMob banner load for a cache position unless AdsMemoryCache already holds an entry
 * there. Each call builds a fresh MyBannerAd carrying the position, type, source and button flags.
 * When the position is empty, a BannerAdLoader is created and its loadAd is called. When an entry
 * exists, no new load starts, whether the cached ad is still loading or already finished.
 */
package com.fenledex.vpn.ads

import com.fenledex.vpn.dao.MyBannerAd
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition
import com.fenledex.vpn.data.AdsCacheData.AdSource
import com.fenledex.vpn.data.AdsCacheData.AdType
import com.fenledex.vpn.data.AdsMemoryCache

class BannerAdLoadManager {
    companion object {
        @Volatile
        private var instance: BannerAdLoadManager? = null

        fun getInstance(): BannerAdLoadManager {
            return instance ?: synchronized(this) {
                instance ?: BannerAdLoadManager().also { instance = it }
            }
        }
    }

    fun loadAd(
        adId: String,
        adCachePosition: AdCachePosition,
        adType: AdType,
        adSource: AdSource,
        closeButtonStatus: Int,
        adButtonStatus: Int
    ) {
        val myBannerAd = MyBannerAd()
        // Both lookups run before any load starts, so they reflect the cache as it was before this
        // call.
        val memoryCacheValue = AdsMemoryCache.get(adCachePosition)
        val isExistInMemCache = AdsMemoryCache.wasExist(adCachePosition)

        myBannerAd.setAdCachePosition(adCachePosition)
        myBannerAd.setAdType(adType)
        myBannerAd.setAdSource(adSource)
        myBannerAd.setCloseButtonStatus(closeButtonStatus)
        myBannerAd.setAdButtonStatus(adButtonStatus)

        // BannerAdLoader.loadAd itself puts an entry in the cache, so a second call made while the
        // first is pending takes the else branch.
        if (!isExistInMemCache) {
            val bannerAdLoader = BannerAdLoader(myBannerAd, adId)
            bannerAdLoader.loadAd()
            // The loader is attached after loadAd has already run; the cache entry written during
            // loadAd still holds this same MyBannerAd object.
            myBannerAd.setBannerAdLoader(bannerAdLoader)
        } else {
            // Both paths inside this branch end the call without changing the cache, so a cached
            // banner is never reloaded here.
            if (memoryCacheValue != null) {
                if (memoryCacheValue.myBannerAd != null) {
                    val cachedBannerAd = memoryCacheValue.myBannerAd
                    if (cachedBannerAd!!.isLoading()) {
                        //still loading
                        return
                    }
                }
            }
        }
    }
}
