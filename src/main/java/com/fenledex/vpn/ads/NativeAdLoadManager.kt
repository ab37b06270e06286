/*
 * Starts native ad loads per cache position and passes placement changes to the loader held by the
 * cached ad. loadAd builds a MyNativeAd from its arguments. When the position has no cache entry,
 * it hands that object to a new NativeAdLoader. Otherwise it only drops an entry whose ad was
 * already shown. setAdPosition looks in the same cache to reach that loader.
 */
package com.fenledex.vpn.ads

import com.fenledex.vpn.dao.MyNativeAd
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsMemoryCache

class NativeAdLoadManager {
    companion object {
        @Volatile
        private var instance: NativeAdLoadManager? = null
        /**
         * Double-checked lazy singleton; the volatile field lets other threads see the instance
         * only once it is fully built.
         */
        fun getInstance(): NativeAdLoadManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = NativeAdLoadManager()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * 缓存中不存在时创建并开始加载原生广告，已展示过的缓存会被移除
     */
    fun loadAd(
        adId: String,
        adCachePosition: AdsCacheData.AdCachePosition,
        adType: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource,
        closeButtonStatus: Int,
        adButtonStatus: Int
    ) {
        val myNativeAd = MyNativeAd()
        var nativeAd: MyNativeAd?
        val adCacheData = AdsMemoryCache.get(adCachePosition)
        val wasExist = AdsMemoryCache.wasExist(adCachePosition)
        myNativeAd.adCachePosition = adCachePosition
        myNativeAd.adType = adType
        myNativeAd.adSource = adSource
        myNativeAd.closeButtonStatus = closeButtonStatus
        myNativeAd.adButtonStatus = adButtonStatus
        myNativeAd.adId = adId
        // The fields above are filled even when no load follows; in that case the object is simply
        // left unused.
        if (!wasExist) {

            myNativeAd.nativeAdLoader = NativeAdLoader(myNativeAd, adId).also {
                it.loadAd()
            }
        } else {
            adCacheData?.let {
                nativeAd = it.mMyNativeAD
                if (nativeAd?.isShowed == true) {
                    // Removing a shown entry does not start a new load during this call.
                    AdsMemoryCache.remove(adCachePosition)
                }
            }
        }
    }

    /**
     * Does nothing if the position has no cache entry, or if its ad or loader is null; the
     * position it sets is shared by every loader.
     */
    fun setAdPosition(position: AdsCacheData.Position, adCachePosition: AdsCacheData.AdCachePosition) {
        var nativeAd: MyNativeAd?
        val adCacheData = AdsMemoryCache.get(adCachePosition)
        adCacheData?.let {
            nativeAd = it.mMyNativeAD
            nativeAd?.let {
                it.nativeAdLoader?.setPosition(position)
            }
        }
    }
}
