/*
 * Picks ad unit IDs out of the shared AdsList and hands the first entry for a requested placement
 * to the interstitial, native or banner load manager. When every list that could serve the
 * placement is empty, it reports State.NONE through AdsStatus instead. refreshAd is the entry
 * point: it registers a config-state listener, then either asks ConfigRepository to fetch the ad
 * config or, if AdsCacheData.adsInfoList is already filled, rebuilds the lists at once through
 * initAdsID. The load methods only read adsList, so they find ads only after that rebuild has run.
 * One shared instance comes from getInstance, and the methods that pick from the lists are
 * synchronized on it.
 */
package com.fenledex.vpn.repository

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.adapter.AdsGetConfigStatus
import com.fenledex.vpn.adapter.AdsStatus
import com.fenledex.vpn.ads.BannerAdLoadManager
import com.fenledex.vpn.ads.InterstitialAdLoadManager
import com.fenledex.vpn.ads.NativeAdLoadManager
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.api.AdsConfigListenerInterface
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsList
import com.fenledex.vpn.manager.AdsLoaderManagerProvider
import com.fenledex.vpn.utils.AppAPI
import com.fenledex.vpn.utils.GetSomeUniqueKeys
import com.fenledex.vpn.utils.LocalThreadPools
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.SingleVolleyRequestQueue
import com.fenledex.vpn.utils.XStringRequest
import com.tencent.mmkv.MMKV

/**
 * The Context given to the first getInstance call is kept for the life of the singleton; contexts
 * passed to later calls are ignored.
 */
class AdsRepository4NewType private constructor(
    internal val context: Context
) {
    /**
     * All three load managers are fetched once at construction and reused for every load.
     */
    private val interstitialAdLoadManager: InterstitialAdLoadManager =
        AdsLoaderManagerProvider.providerInterstitialAdLoadManager()
    private val nativeAdLoadManager: NativeAdLoadManager =
        AdsLoaderManagerProvider.providerNativeAdLoadManager()
    private val bannerAdLoadManager: BannerAdLoadManager =
        AdsLoaderManagerProvider.providerBannerLoadManager()

    /**
     * Shared list holder: initAdsID rebuilds it and every load method reads from it.
     */
    private val adsList: AdsList = AdsList.getInstance()

    companion object {
        // Volatile makes a fully built instance visible to other threads, and the second null
        // check inside synchronized stops two threads that both saw null from each creating an
        // instance.
        @Volatile
        private var instance: AdsRepository4NewType? = null
        fun getInstance(
            context: Context
        ): AdsRepository4NewType {
            return instance ?: synchronized(this) {
                instance ?: AdsRepository4NewType(
                    context
                ).also { instance = it }
            }
        }
    }

    /**
     * When AdsCacheData.subUser is true, no listener is registered and no config is fetched or
     * rebuilt.
     */
    fun refreshAd() {
        if (AdsCacheData.subUser) {
            return
        }
        // Each call passes a new listener. On SUCCESS it rebuilds the lists through initAdsID,
        // FAILED is only logged, and any other state is ignored.
        AdsGetConfigStatus.addStateListener(object : AdsConfigListenerInterface {
            override fun onStateChange(state: AdsConfigListenerInterface.State) {
                when (state) {
                    AdsConfigListenerInterface.State.SUCCESS -> {
                        LogUtils.d("ADS_CONFIG", "从服务器获取广告配置成功")
                        initAdsID()
                    }
                    AdsConfigListenerInterface.State.FAILED -> {
                        LogUtils.d("ADS_CONFIG", "从服务器获取广告配置失败")
                    }
                    else -> {}
                }
            }
        })

        // The config is fetched only when no ad info is cached; cached info is turned into lists
        // right away without waiting for a state change.
        if (AdsCacheData.adsInfoList.isEmpty()) {
            //获取广告信息
            ConfigRepository.getInstance(App.applicationContext).getAdsConfig()
        } else {
            initAdsID()
        }
    }

    fun cleanAdInfoList() {
        adsList.cleanAdInfoList()
    }


    /**
     *清除列表
     */
    private fun cleanAdsListOrMap() {
        cleanAdInfoList()
    }


    /**
     * The lists are cleared before being refilled from the cached info, and FINISH is then
     * published to config-state listeners. With empty info, the lists are left untouched and no
     * FINISH is sent.
     */
    private fun initAdsID() {
        //清空列表
        if (AdsCacheData.adsInfoList.isNotEmpty()) {
            cleanAdInfoList()
            adsList.addAds2List()
            AdsGetConfigStatus.updateState(AdsConfigListenerInterface.State.FINISH)
        } else {
            LogUtils.d("ADS__", "AdsInfoList为空")
        }
    }

    @Synchronized
    fun loadBannerAd(
        context: Context,
        adSource: AdsCacheData.AdSource,
    ) {
        // checkAdShowConfig returns true, so every call goes on to the BANNER4NORMAL placement.
        if (checkAdShowConfig()) {
            loadBannerAd(context, AdsCacheData.AdCachePosition.BANNER4NORMAL, adSource)
        }
    }

    /**
     * Uses only the first AdMob banner entry and passes 0 for both trailing arguments. An empty
     * list yields State.NONE for this position and source.
     */
    private fun loadBannerAd(
        context: Context,
        adCachePosition: AdsCacheData.AdCachePosition,
        adSource: AdsCacheData.AdSource,
    ) {
        if (adsList.adBannerAdsListAdMob.isNotEmpty()) {
            bannerAdLoadManager.loadAd(
                adsList.adBannerAdsListAdMob[0].adsId,
                adCachePosition,
                AdsCacheData.AdType.BANNERAD,
                adSource,
                0,
                0,
            )
        } else {
            AdsStatus.updateState(
                AdLoadListenerInterface.State.NONE,
                adCachePosition,
                AdsCacheData.AdType.BANNERAD,
                adSource,
            )
        }
    }

    @Synchronized
    fun loadInterstitialAd(
        context: Context,
        adCachePosition: AdsCacheData.AdCachePosition,
        adSource: AdsCacheData.AdSource,
    ) {
        try{
        // Only INTERSTITIAL4C and INTERSTITIAL4DC start a load; any other position does nothing.
        // An exception thrown while choosing or loading is caught and not reported.
        when (adCachePosition) {
            AdsCacheData.AdCachePosition.INTERSTITIAL4C -> {
                //连接后

                val adInfoList = if (adSource == AdsCacheData.AdSource.AdMob) {
                    if (adsList.adConnectAdsListInAdMob.isEmpty() && adsList.adDisConnectAdsListInAdMob.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            adCachePosition,
                            AdsCacheData.AdType.INTERSTITIALAD,
                            adSource,
                        )
                        return
                    }
                    if (adsList.adConnectAdsListInAdMob.isNotEmpty()) {
                        adsList.adConnectAdsListInAdMob
                    } else if (adsList.adDisConnectAdsListInAdMob.isNotEmpty()) {
                        adsList.adDisConnectAdsListInAdMob
                    } else {
                        adsList.adDisConnectAdsListInAdMob
                    }
                } else {
                    // Other sources use the connect list only, and the guard below returns without
                    // sending any state when it is empty.
                    adsList.adConnectAdsListInAdMob
                }
                if (adInfoList.isEmpty()) return
                // The ID is trimmed, so stray whitespace in the config doesn't reach the load
                // manager.
                interstitialAdLoadManager.loadAd(
                    adInfoList[0].adsId.trim(),
                    adCachePosition,
                    AdsCacheData.AdType.INTERSTITIALAD,
                    adSource,
                )
            }
            AdsCacheData.AdCachePosition.INTERSTITIAL4DC -> {
                // For AdMob the splash list wins over the back list, and NONE is sent only when
                // both are empty. Other sources read just the back list.
                val adInfoList = if (adSource == AdsCacheData.AdSource.AdMob) {
                    if (adsList.adBackAdsListInAdMob.isEmpty() && adsList.adSplashAdsListInAdMob.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            adCachePosition,
                            AdsCacheData.AdType.INTERSTITIALAD,
                            adSource,
                        )
                        return
                    }
                    if (adsList.adSplashAdsListInAdMob.isNotEmpty()) {
                        adsList.adSplashAdsListInAdMob
                    } else {
                        adsList.adBackAdsListInAdMob
                    }
                } else {
                    adsList.adBackAdsListInAdMob
                }
                if (adInfoList.isEmpty()) return
                interstitialAdLoadManager.loadAd(
                    adInfoList[0].adsId.trim(),
                    adCachePosition,
                    AdsCacheData.AdType.INTERSTITIALAD,
                    adSource,
                )
            }
            else -> {}
        }
        }catch (e:Exception){

        }
    }

    /**
     * Only NATIVE4DC and NATIVE4C are forwarded, with the source fixed to AdMob. Any other
     * position is ignored.
     */
    fun loadNativeAd(
        adCachePosition: AdsCacheData.AdCachePosition,
    ) {
        if (checkAdShowConfig()) {
            when (adCachePosition) {
                AdsCacheData.AdCachePosition.NATIVE4DC -> {
                    loadNativeAd(AdsCacheData.AdCachePosition.NATIVE4DC, AdsCacheData.AdSource.AdMob)
                }
                AdsCacheData.AdCachePosition.NATIVE4C -> {
                    loadNativeAd(AdsCacheData.AdCachePosition.NATIVE4C, AdsCacheData.AdSource.AdMob)
                }
                else -> {}
            }
        }
    }

    @Synchronized
    private fun loadNativeAd(
        adCachePosition: AdsCacheData.AdCachePosition,
        adSource: AdsCacheData.AdSource,
    ) {
        when (adCachePosition) {
            AdsCacheData.AdCachePosition.NATIVE4DC -> {
                // AdMob priority runs local, then banner, then connect-report, then back. For
                // example, with local and banner empty and one connect-report entry, that entry is
                // loaded. NONE is sent only when all four lists are empty.
                val adInfoList = if (adSource == AdsCacheData.AdSource.AdMob) {
                    if (adsList.adBannerAdsListNaAdMob.isEmpty() && adsList.adLocalAdsListNaAdMob.isEmpty() &&
                        adsList.adConnectReportAdsListNaAdMob.isEmpty() && adsList.adBackAdsListNaAdMob.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            adCachePosition,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource,
                        )
                        return
                    }
                    if (adsList.adLocalAdsListNaAdMob.isNotEmpty()) {
                        adsList.adLocalAdsListNaAdMob
                    } else if (adsList.adBannerAdsListNaAdMob.isNotEmpty()) {
                        adsList.adBannerAdsListNaAdMob
                    } else if (adsList.adConnectReportAdsListNaAdMob.isNotEmpty()) {
                        adsList.adConnectReportAdsListNaAdMob
                    } else if (adsList.adBackAdsListNaAdMob.isNotEmpty()) {
                        adsList.adBackAdsListNaAdMob
                    } else {
                        adsList.adBackAdsListNaAdMob
                    }
                } else {
                    adsList.adConnectReportAdsListNaAdMob
                }
                if (adInfoList.isEmpty()) return
                // Besides the trimmed ID, the first entry's closeButtonStatus and adButtonStatus
                // are passed so the loader can style the native ad.
                nativeAdLoadManager.loadAd(
                    adInfoList[0].adsId.trim(),
                    adCachePosition,
                    AdsCacheData.AdType.NATIVEAD,
                    adSource,
                    adInfoList[0].closeButtonStatus,
                    adInfoList[0].adButtonStatus,
                )
            }
            AdsCacheData.AdCachePosition.NATIVE4C -> {
                val adInfoList = if (adSource == AdsCacheData.AdSource.AdMob) {
                    // NATIVE4C draws only from the connect-report list, sending NONE when it is
                    // empty.
                    if (adsList.adConnectReportAdsListNaAdMob.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            adCachePosition,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource,
                        )
                        return
                    }
                    adsList.adConnectReportAdsListNaAdMob
                } else {
                    adsList.adConnectReportAdsListNaAdMob
                }
                if (adInfoList.isEmpty()) return
                nativeAdLoadManager.loadAd(
                    adInfoList[0].adsId.trim(),
                    adCachePosition,
                    AdsCacheData.AdType.NATIVEAD,
                    adSource,
                    adInfoList[0].closeButtonStatus,
                    adInfoList[0].adButtonStatus,
                )
            }
            else -> {}
        }
    }






    /**
     * The ID and button styles are read from the MMKV store "ad_config_connect" on the caller's
     * thread at call time, defaulting to "NULL" and -1 when absent. The event code type is sent as
     * eventType.
     */
    private fun upDateAdStatus(type: Int){
        val kv = MMKV.mmkvWithID("ad_config_connect")
        val adId = kv.decodeString("ad_id", "NULL")
        val adButtonStyle = kv.decodeInt("ad_button_style", -1)
        val adCloseStyle = kv.decodeInt("ad_close_style", -1)

        // The device ID is computed and the request built on the pool thread, not on the caller's
        // thread.
        val runnable = Runnable {
            val userId = GetSomeUniqueKeys.getUniqueId(context)
            val url = AppAPI.API + "app/v2/adLog/add?appId=10003" +
                "&deviceId=" + userId +
                "&adsId=" + adId +
                "&versionName=" + context.getString(R.string.app_name_for_data) + "/6.7.0" +
                    "&adButtonStatus=" + adButtonStyle +
                    "&closeButtonStatus=" + adCloseStyle +
                    "&eventType=" + type

            LogUtils.d("upDateAdStatus_connect", url)

            // Response and error are only logged, so the caller never learns whether the log was
            // stored.
            val stringRequest: XStringRequest = object : XStringRequest(Request.Method.GET,
                url,
                Response.Listener { response: String? ->
                    LogUtils.d("upDateAdStatus_connect", "" + response+"------"+type)

                },
                Response.ErrorListener { error: VolleyError ->
                    LogUtils.d("upDateAdStatus_connect", "----"+error)
                }) {
                // Headers are taken from GetSomeUniqueKeys.getHead each time Volley asks for them.
                override fun getHeaders(): MutableMap<String, String> {
                    return GetSomeUniqueKeys.getHead()
                }
            }
            // The request goes on the app-wide Volley queue, which sends it asynchronously; the
            // pool thread does not wait for the reply.
            SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(stringRequest)

        }
        LocalThreadPools.getInstance(context).execute(runnable);



    }








    /**
     * Returns true unconditionally, so the banner and native entry points always proceed to the
     * list checks.
     */
    private fun checkAdShowConfig(): Boolean {
        return true

    }
}
