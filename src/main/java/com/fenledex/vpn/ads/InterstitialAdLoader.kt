/*
 * Loads one AdMob interstitial for a MyInterstitialAd and reflects its lifecycle in
 * AdsMemoryCache, AdsStatus and MMKV counters. loadAd stores a placeholder entry, then requests
 * the ad with a listener bound to Position.NULL. setPosition later replaces that listener with one
 * bound to the real display position. Failure and display both clear the cache entry so the
 * position can load again. Success rewrites the entry and reports LOADED.
 */
package com.fenledex.vpn.ads

import com.fenledex.vpn.App
import com.fenledex.vpn.adapter.AdsStatus
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.dao.MyInterstitialAd
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition
import com.fenledex.vpn.data.AdsCacheData.AdSource
import com.fenledex.vpn.data.AdsCacheData.AdType
import com.fenledex.vpn.data.AdsCacheData.Position
import com.fenledex.vpn.data.AdsMemoryCache
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.tencent.mmkv.MMKV

import java.util.Date

class InterstitialAdLoader(private val mMyInterstitialAd: MyInterstitialAd, private val adId: String) {
    companion object {
        var LOGTAG: String = "ADS_I"
            private set
    }

    fun loadAd() {
        // While this flag is true, the cached entry marks a request in flight.
        mMyInterstitialAd.setLoading(true)
        LogUtils.d(LOGTAG, "请求广告开始")

        val now = Date().time
        val value = AdsMemoryCache.generateValue(mMyInterstitialAd,now)
        // The placeholder is stored under the ad's own cache position, so
        // InterstitialAdLoadManager sees the entry and skips a second request.
        AdsMemoryCache.put(mMyInterstitialAd.getAdCachePosition(), value)

        val adMobInterstitialAd = InterstitialAd(App.applicationContext)
        adMobInterstitialAd.adUnitId = adId
        mMyInterstitialAd.setAdMobInterstitialAd(adMobInterstitialAd)

        val adCachePosition = mMyInterstitialAd.getAdCachePosition()
        // Click and show counts made with this first listener go to Position.NULL until
        // setPosition binds a new listener.
        adMobAdAdListener(adMobInterstitialAd, adCachePosition, Position.NULL)
        adMobInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun setPosition(
        adCachePosition: AdCachePosition,
        position: Position,
        adMobInterstitialAd: InterstitialAd?
    ) {
        // If the manager found no loaded AdMob object, the existing listener stays in place.
        if (adMobInterstitialAd != null) {
            adMobAdAdListener(adMobInterstitialAd, adCachePosition, position)
        }
    }

    /**
     * The AdView listener slot holds one listener, so each call drops the previous one. The cache
     * position and display position are captured by the new callbacks.
     */
    private fun adMobAdAdListener(
        adMobInterstitialAd: InterstitialAd,
        adCachePosition: AdCachePosition,
        position: Position
    ) {
        // Add the AdListener.
        adMobInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()

                LogUtils.d(LOGTAG, "广告关闭")
                // Closing only clears the loading flag and reports CLOSE; the cache entry was
                // already removed when the ad was opened or shown.
                mMyInterstitialAd.setLoading(false)
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.CLOSE,
                    adCachePosition,
                    AdType.INTERSTITIALAD,
                    AdSource.AdMob
                )

            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                mMyInterstitialAd.setLoading(false)

                // FAILED is reported while the entry still exists; the removal follows, so the
                // next loadAd call starts a new request.
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.FAILED,
                    adCachePosition,
                    AdType.INTERSTITIALAD,
                    AdSource.AdMob
                )

                //remove value so it can start to loading immediate

                AdsMemoryCache.remove(adCachePosition)

            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                LogUtils.d(LOGTAG, "广告加载--$adCachePosition")

                mMyInterstitialAd.setLoading(false)
                // The entry is rewritten with the completion time, which replaces the placeholder
                // timestamp from loadAd.
                mMyInterstitialAd.setFinish(true)
                val now =Date().time
                val value = AdsMemoryCache.generateValue(mMyInterstitialAd, now)
                AdsMemoryCache.put(adCachePosition, value)

                AdsStatus.updateState(
                    AdLoadListenerInterface.State.LOADED,
                    adCachePosition,
                    AdType.INTERSTITIALAD,
                    AdSource.AdMob
                )
            }

            override fun onAdClicked() {
                LogUtils.d(LOGTAG, "广告点击")
                val mmkv = MMKV.mmkvWithID("vpn_settings")
                // The click is counted globally and also sets ad_close_invisible to true.
                mmkv.encode("ad_click_times", ++AdsCacheData.adClickTimes)
                mmkv.encode("ad_close_invisible", true)
                // The per-position click count goes to whatever Position the current listener was
                // bound with.
                Utils.updateAdShowConfigClick(position, 1)
                super.onAdClicked()

            }

            override fun onAdOpened() {
                super.onAdOpened()
                // A display that fires both onAdOpened and onAdImpression is counted once.
                if (mMyInterstitialAd.isShowed()) return

                // Removing the entry first frees the position for a new loadAd call even while
                // this ad is still on screen.
                AdsMemoryCache.remove(adCachePosition)
                // onAdOpened and onAdImpression both mark the ad shown, report SHOWED, increment
                // ad_impress_times and update show config, whichever comes first.
                mMyInterstitialAd.setShowed(true)

                AdsStatus.updateState(
                    AdLoadListenerInterface.State.SHOWED,
                    adCachePosition,
                    AdType.INTERSTITIALAD,
                    AdSource.AdMob
                )

                LogUtils.d(LOGTAG, "广告打开")
                val mmkv = MMKV.mmkvWithID("vpn_settings")
                // The pre-increment means a stored count of 5 becomes 6 in memory and in MMKV.
                mmkv.encode("ad_impress_times", ++AdsCacheData.adImpressTimes)
                Utils.updateAdShowConfigShow(position, 1)
                Utils.updateAdShowConfigTime(position)
            }

            override fun onAdImpression() {
                LogUtils.d(LOGTAG, "广告展示")
                // When onAdOpened has already handled this display, only the superclass callback
                // runs.
                if (mMyInterstitialAd.isShowed()) return super.onAdImpression()

                mMyInterstitialAd.setShowed(true)

                AdsStatus.updateState(
                    AdLoadListenerInterface.State.SHOWED,
                    adCachePosition,
                    AdType.INTERSTITIALAD,
                    AdSource.AdMob
                )

                val mmkv = MMKV.mmkvWithID("vpn_settings")
                mmkv.encode("ad_impress_times", ++AdsCacheData.adImpressTimes)

                // In this path the cache entry is removed after the counter is written, unlike
                // onAdOpened, which removes it first.
                AdsMemoryCache.remove(adCachePosition)
                Utils.updateAdShowConfigShow(position, 1)
                Utils.updateAdShowConfigTime(position)

                super.onAdImpression()
            }
        }
    }
}
