/*
 * Requests one AdMob native ad for a MyNativeAd and keeps the memory cache and ad status in step
 * with that ad's lifecycle. loadAd marks the ad as loading and caches a placeholder entry for its
 * cache position. It then builds an AdLoader whose listener reacts to load, impression, click,
 * failure and close. Each callback reports its state to AdsStatus with AdMob as the source.
 * Impression and failure remove the cache entry, while a successful load replaces it. Click and
 * impression counts are saved to MMKV and credited to the placement held in the shared companion
 * position.
 */
package com.fenledex.vpn.ads

import com.fenledex.vpn.App
import com.fenledex.vpn.adapter.AdsStatus
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.dao.MyNativeAd
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsMemoryCache
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.tencent.mmkv.MMKV

import java.util.Date

class NativeAdLoader constructor(
    private val myNativeAd: MyNativeAd,
    private val adId: String
) {

    companion object {
        val LOGTAG = "ADS_N"

        // 所有原生广告加载器共用的展示位置
        var position = AdsCacheData.Position.NULL
    }

    fun loadAd() {
        myNativeAd.isLoading = true
        LogUtils.d(LOGTAG, "请求广告开始")
        // The entry is written before the request, so the position already has a cache entry while
        // the load is in flight.
        val adCacheData = AdsMemoryCache.generateValue(myNativeAd, Date().time)
        AdsMemoryCache.put(myNativeAd.adCachePosition, adCacheData)
        val builder: AdLoader.Builder = AdLoader.Builder(App.applicationContext, adId).also {
            myNativeAd.admobAdloader = it
        }
        adMobAdAdListener(builder, myNativeAd.adCachePosition)
    }


    fun setPosition(newPosition: AdsCacheData.Position) {
        position = newPosition
    }


    private fun adMobAdAdListener(
        builder: AdLoader.Builder,
        adCachePosition: AdsCacheData.AdCachePosition,
    ) {
        val videoOptions =
            VideoOptions.Builder().setStartMuted(true)
                .build()

        val adOptions =
            NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .build()

        val adRequest = AdRequest.Builder().build()


        builder.withAdListener(object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                LogUtils.d(LOGTAG, "原生--广告点击--" + myNativeAd.getAdId())

                // Pre-increments the shared counter, so the stored value is the new total, for
                // example 4 after the fourth click.
                MMKV.mmkvWithID("vpn_settings")
                    .encode(
                        "ad_click_times",
                        ++AdsCacheData.adClickTimes
                    )//记录一下点击的次数

                // Sets a flag in the same MMKV store after any click; this code never clears it.
                MMKV.mmkvWithID("vpn_settings").encode(
                    "ad_close_invisible",
                    true
                )
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.CLICK,
                    adCachePosition,
                    myNativeAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
                Utils.updateAdShowConfigClick(position, 1)
            }

            override fun onAdImpression() {
                super.onAdImpression()
                // The cache entry is dropped on the first impression, so the shown ad is no longer
                // served from the cache; the object is also marked isShowed below.
                AdsMemoryCache.remove(adCachePosition)
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.SHOWED,
                    adCachePosition,
                    myNativeAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
                myNativeAd.isShowed = true
                LogUtils.d(LOGTAG, "原生--广告展示--" + myNativeAd.getAdId())

                MMKV.mmkvWithID("vpn_settings")
                    .encode(
                        "ad_impress_times",
                        ++AdsCacheData.adImpressTimes
                    )//记录一下展示的次数

                // Credits one show to the shared placement and records the time of that show.
                Utils.updateAdShowConfigShow(position, 1)
                Utils.updateAdShowConfigTime(position)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                LogUtils.d(LOGTAG, "Failed----$errorCode---${myNativeAd.adId}")
                // Clears the placeholder written in loadAd; isLoading stays true on this object.
                AdsMemoryCache.remove(adCachePosition)
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.FAILED,
                    adCachePosition,
                    myNativeAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
            }

            override fun onAdClosed() {
                super.onAdClosed()
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.CLOSE,
                    adCachePosition,
                    myNativeAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
            }
        })
            .forUnifiedNativeAd { unifiedNativeAd ->
                LogUtils.d(
                    LOGTAG,
                    "--原生广告已经加载--" + myNativeAd.adCachePosition + "---" + myNativeAd.adId
                )
                myNativeAd.isLoading = false
                myNativeAd.isFinish = true
                myNativeAd.adMobNativeAd = unifiedNativeAd
                // A new entry with the current time replaces the placeholder and carries the
                // loaded ad and the finished flags.
                val adCacheData = AdsMemoryCache.generateValue(myNativeAd, Date().time)
                AdsMemoryCache.put(adCachePosition, adCacheData)
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.LOADED,
                    adCachePosition,
                    myNativeAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
            }
            .withNativeAdOptions(adOptions)
            .build()?.loadAd(adRequest)
    }
}
