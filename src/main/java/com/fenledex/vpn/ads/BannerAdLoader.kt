/*
 * Loads one AdMob LARGE_BANNER for a MyBannerAd and keeps AdsMemoryCache and AdsStatus in step
 * with its progress. loadAd first writes a placeholder cache entry, then builds the AdView,
 * attaches the listener and sends the request. A successful load overwrites the entry with a fresh
 * timestamp and reports LOADED. A failure removes the entry and reports FAILED. Clicks are counted
 * in the "vpn_settings" MMKV store.
 */
package com.fenledex.vpn.ads

import com.fenledex.vpn.App
import com.fenledex.vpn.adapter.AdsStatus
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.dao.MyBannerAd
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition
import com.fenledex.vpn.data.AdsCacheData.AdSource
import com.fenledex.vpn.data.AdsMemoryCache
import com.fenledex.vpn.utils.LogUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.tencent.mmkv.MMKV

import java.util.Date

class BannerAdLoader(private val myBannerAd: MyBannerAd, private val adId: String) {
    companion object {
        var LOGTAG: String = "ADS_B"
            private set
    }

    fun loadAd() {
        // The flag is set before the request, so a cached entry reads as loading until onAdLoaded
        // or onAdFailedToLoad clears it.
        myBannerAd.setLoading(true)
        LogUtils.d(LOGTAG, "请求广告开始")

        val now =Date().time
        val value = AdsMemoryCache.generateValue(myBannerAd, now)
        // This entry always goes under BANNER4NORMAL, whatever cache position was set on
        // myBannerAd.
        AdsMemoryCache.put(AdCachePosition.BANNER4NORMAL, value)

        val adView = AdView(App.applicationContext)
        adView.adUnitId = adId
        adView.adSize = AdSize.LARGE_BANNER
        // The AdView is kept on myBannerAd so the loaded banner can be read from the cache entry
        // later.
        myBannerAd.setAdMobBannerAd(adView)

        // The listener has to be set before loadAd is called, and the request is sent at the end
        // of this helper.
        adMobBannerAdAdListener(adView)
    }

    private fun adMobBannerAdAdListener(adView: AdView) {
        adView.adListener = object : AdListener() {
            // On failure the loading flag is cleared and the cache entry removed, so the next
            // BannerAdLoadManager call for this position starts a fresh load.
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                LogUtils.d(LOGTAG, "Failed----$errorCode")
                myBannerAd.setLoading(false)
                AdsMemoryCache.remove(AdCachePosition.BANNER4NORMAL)
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.FAILED,
                    AdCachePosition.BANNER4NORMAL,
                    myBannerAd.getAdType(),
                    AdSource.AdMob
                )
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                myBannerAd.setLoading(false)
                // Finished and no longer loading is the state that marks the banner as ready.
                myBannerAd.setFinish(true)
                val now =Date().time
                // A new value replaces the placeholder, so the stored timestamp is the
                // load-completion time, not the request time.
                val value = AdsMemoryCache.generateValue(myBannerAd, now)
                AdsMemoryCache.put(AdCachePosition.BANNER4NORMAL, value)

                AdsStatus.updateState(
                    AdLoadListenerInterface.State.LOADED,
                    AdCachePosition.BANNER4NORMAL,
                    myBannerAd.getAdType(),
                    AdSource.AdMob
                )
            }

            override fun onAdClicked() {
                super.onAdClicked()
                // A click fires onAdClicked and onAdOpened; only onAdClicked increments the
                // persisted ad_click_times counter.
                val mmkv = MMKV.mmkvWithID("vpn_settings")
                // The pre-increment updates the in-memory counter first, so a count of 3 becomes 4
                // in memory and in storage.
                mmkv.encode("ad_click_times", ++AdsCacheData.adClickTimes)
                LogUtils.d(LOGTAG, "广告点击")

            }

            override fun onAdImpression() {
                super.onAdImpression()
                LogUtils.d(LOGTAG, "广告展示")
            }

            override fun onAdOpened() {
                super.onAdOpened()
                val mmkv = MMKV.mmkvWithID("vpn_settings")
                // This writes the current count without incrementing it.
                mmkv.encode("ad_click_times", AdsCacheData.adClickTimes)
                LogUtils.d(LOGTAG, "广告打开")
            }
        }

        val adRequest = AdRequest.Builder().build()
        // This empty request uses default targeting.
        adView.loadAd(adRequest)
    }
}
