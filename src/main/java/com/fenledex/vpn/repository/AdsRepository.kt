/*
 * Keeps the app's ad inventory. It sorts the configured ad units from AdsCacheData into
 * per-position lists for three formats (interstitial, native, and AdView banner), loads Google
 * Mobile Ads units from those lists on request, and parks loaded ads in the shared Data queues and
 * maps for screens to use. refreshAd must run first, because every loader reads lists that only
 * initAdsID fills. Each load walks a position's list through a shared index in Data that moves
 * forward on failure, and close callbacks start the next load. Clicks and impressions are counted
 * in AdsCacheData and the "vpn_settings" MMKV store, and checkAdShowConfig gates every public
 * loader against the daily limits.
 */
package com.fenledex.vpn.repository

import android.content.Context
import android.content.Intent
import com.fenledex.vpn.App
import com.fenledex.vpn.Data
import com.fenledex.vpn.adapter.AdsGetConfigStatus
import com.fenledex.vpn.adapter.AdsStatus
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.api.AdsConfigListenerInterface
import com.fenledex.vpn.api.AdsRefrashListenerInterface
import com.fenledex.vpn.dao.AdsInfo
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.utils.LocalThreadPools
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.tencent.mmkv.MMKV
import java.util.Calendar
import java.util.Collections

/**
 * The constructor is private, so instances come only from getInstance. The held context builds the
 * native AdLoader builders and the pool for the status log task. Interstitials use
 * App.applicationContext, and banner views use the context passed to loadBannerAd.
 */
class AdsRepository private constructor(val context: Context) {

    /**
     * Units shown as AdView banners. initAdsID fills this from entries with adsPosition 4 and
     * adsType 1, and the banner loader indexes it with Data.requestAdIndexBanner.
     */
    private val bannerAdInfoList = ArrayList<AdsInfo>()
    /**
     * Interstitial units for the connect, disconnect and splash positions. loadInterstitialAd
     * indexes them with the matching Data.requestAdIndexIn* counter, and the interstitial listener
     * compares that counter against their sizes to decide when to report FAILED.
     */
    private val adConnectAdsListIn = ArrayList<AdsInfo>()
    private val adDisConnectAdsListIn = ArrayList<AdsInfo>()
    private val adSplashAdsListIn = ArrayList<AdsInfo>()

    /**
     * Native units, one list per Position. loadNativeAd and the native listener index them with
     * the Data.requestAdIndexNa* counters, and cached ads are kept only while the index still
     * falls inside the list.
     */
    private val bannerAdInfoListNa = ArrayList<AdsInfo>()
    private val adConnectAdsListNa = ArrayList<AdsInfo>()
    private val adDisConnectAdsListNa = ArrayList<AdsInfo>()
    private val adSplashAdsListNa = ArrayList<AdsInfo>()
    private val adEmbedAdsListNa = ArrayList<AdsInfo>()
    private val adConnectReportAdsListNa = ArrayList<AdsInfo>()
    private val adLocalAdsListNa = ArrayList<AdsInfo>()

    /**
     * Picks which list, which Data counter, queue or map, and which MMKV config store a load uses.
     * It is also passed to AdsStatus.updateState with every state change.
     */
    enum class Position {
        SPLASHAD, CONNECTAD, DISCONNECTAD, MAINBANNERAD, EMBEDAD, LOCALAD, CONNECTREPORTAD
    }

    /**
     * Tags every AdsStatus state update with the format that produced it.
     */
    enum class AdType {
        INTERSTITIALAD, NATIVEAD, BANNERAD
    }

    companion object {
        @Volatile
        private var instance: AdsRepository? = null
        /**
         * Double-checked locking. The fast path reads without locking, and the synchronized block
         * checks again, so two racing first callers can't build two repositories. Only the first
         * caller's context is kept, and contexts passed later are ignored.
         */
        fun getInstance(context: Context): AdsRepository {
            return instance
                ?: synchronized(this) {
                instance
                    ?: AdsRepository(context).also {
                        instance = it
                    }
            }
        }
    }

    /**
     * Rebuilds the per-position lists from AdsCacheData.adsInfoList. It fetches the config first when that
     * list is empty, then reports the result through the listener.
     */
    fun refreshAd(adsRefrashListener: AdsRefrashListenerInterface) {
        // When AdsCacheData.subUser is set, it returns at once without calling either listener
        // method, so a caller waiting on the listener gets no answer in that case.
        if (AdsCacheData.subUser) {
            return
        }
        // Runs before the flag is read below, so a new day resets the counters and ad_can_show
        // first. Its return value is not used here.
        checkAdShowConfig()
        val mmkvV = MMKV.mmkvWithID(
            "vpn_settings"
        )
        // An absent key reads as true, so a store with no flag yet does not block the refresh.
        val canShow = mmkvV.decodeBool("ad_can_show", true)
        // When showing is blocked, it empties every list so the loaders find nothing, and the
        // listener is not called.
        if (!canShow) {
            cleanAdInfolist()
            return
        }
        if (AdsCacheData.adsInfoList.isEmpty()) {
            // With no config yet, it waits for AdsGetConfigStatus to report on the fetch started
            // below before classifying anything.
            AdsGetConfigStatus.addStateListener(object : AdsConfigListenerInterface {
                override fun onStateChange(state: AdsConfigListenerInterface.State) {
                    // FINISH is ignored and leaves the listener registered. The listener removes
                    // itself on the first other state, so it acts once: SUCCESS leads to
                    // initAdsID, and every other state to onFailed.
                    if (state == AdsConfigListenerInterface.State.FINISH) return
                    AdsGetConfigStatus.removeStateListener(this)
                    if (state == AdsConfigListenerInterface.State.SUCCESS) initAdsID(adsRefrashListener) else adsRefrashListener.onFailed()
                }
            })
            // The fetch starts only after the listener is registered, so its outcome can't be
            // reported before anything is listening.
            ConfigRepository.getInstance(App.applicationContext).getAdsConfig()
        } else {
            // The config is already cached, so it classifies straight away and the listener is
            // answered from here.
            initAdsID(adsRefrashListener)
        }
    }

    // Resets the daily counters on a new day, otherwise checks them against the limits
    private fun checkAdShowConfig(): Boolean {
        // Multi-process mode lets other processes of the app that open this store see the same
        // counters and flag.
        val mmkvV = MMKV.mmkvWithID(
            "vpn_settings", MMKV.MULTI_PROCESS_MODE
        )
        val adDayLastTime = mmkvV.decodeLong("save_time_in_millis", 0L)
        // With no saved day stamp (0), it skips both branches and returns false without writing
        // anything. Every public loader then does nothing until "save_time_in_millis" holds a
        // time.
        if (adDayLastTime != 0L) {
            // A stamp from an earlier day starts a new day. The stored and in-memory click and
            // impression counts go back to 0, showing is allowed again, and the current time
            // becomes the new day stamp, so this branch runs once per day.
            if (!Utils.isNowDay(adDayLastTime)) {
                mmkvV.encode("now_time_in_millis", 0L)
                mmkvV.encode("ad_impress_times", 0)
                mmkvV.encode("ad_click_times", 0)
                AdsCacheData.adImpressTimes = 0
                AdsCacheData.adClickTimes = 0
                mmkvV.encode("ad_can_show", true)
                val now = Calendar.getInstance()
                mmkvV.encode("save_time_in_millis", now.timeInMillis)
                return true
            } else {
                // Same day: it reads today's counts and the limits, and a missing count or limit
                // reads as 0.
                val adclickTimes = mmkvV.decodeInt(
                    "ad_click_times", 0
                )
                val adClicklimit = mmkvV.decodeInt("ad_click_limit", 0)
                val adImpressTimes = mmkvV.decodeInt(
                    "ad_impress_times", 0
                )
                val adImpressLimit = mmkvV.decodeInt(
                    "ad_impress_limit", 0
                )
                // Both counts must stay below their limit minus one. For example, with
                // ad_click_limit 5, clicks 0 to 3 pass, and at 4 clicks 4 < 4 fails, so
                // ad_can_show is stored false. A limit of 0 or 1, including an unset limit, always
                // blocks, because no count is below -1 or 0.
                if (adclickTimes < adClicklimit - 1 && adImpressTimes < adImpressLimit - 1) {
                    mmkvV.encode("ad_can_show", true)
                    return true
                } else {
                    // The false flag lasts for the rest of the day and makes refreshAd and
                    // initAdsID clear the lists. Only the new-day branch above sets it back to
                    // true.
                    mmkvV.encode("ad_can_show", false)
                }
            }
        }
        return false
    }

    /**
     * Empties all eleven unit lists. The Data queues and maps that hold ads already loaded are not
     * touched, so cached ads survive a block.
     */
    private fun cleanAdInfolist() {
        bannerAdInfoList.clear()
        bannerAdInfoListNa.clear()
        adConnectAdsListIn.clear()
        adDisConnectAdsListIn.clear()
        adSplashAdsListIn.clear()
        adConnectAdsListNa.clear()
        adDisConnectAdsListNa.clear()
        adSplashAdsListNa.clear()
        adEmbedAdsListNa.clear()
        adConnectReportAdsListNa.clear()
        adLocalAdsListNa.clear()
    }

    /**
     * Sorts in place with AdsPriceComparator. Collections.sort is stable, so entries the
     * comparator ties keep their config order. Order matters because every loader starts at index
     * 0 and moves up only on failure.
     */
    private fun sort(arrayList: ArrayList<AdsInfo>) {
        Collections.sort(arrayList, AdsPriceComparator())
    }

    fun setOnAdLoadListener(adLoadListener: AdLoadListenerInterface) {
    }

    /**
     * Rebuilds the per-position lists from AdsCacheData.adsInfoList and reports through the
     * listener. It reads ad_can_show again itself because it also runs from the config listener
     * after refreshAd has returned.
     */
    private fun initAdsID(adsRefrashListener: AdsRefrashListenerInterface) {
        val mmkvV = MMKV.mmkvWithID(
            "vpn_settings", MMKV.MULTI_PROCESS_MODE
        )
        val canShow = mmkvV.decodeBool("ad_can_show", true)
        // Blocked: the lists are cleared and the listener gets neither onSuccess nor onFailed.
        if (!canShow) {
            cleanAdInfolist()
        } else if (AdsCacheData.adsInfoList.isNotEmpty()) {
            // Clearing first stops repeated refreshes from adding the same entries twice.
            cleanAdInfolist()
            for (mAdsInfo: AdsInfo in AdsCacheData.adsInfoList) {
                // Only entries with isShow == 1 are kept, and the else-if chain puts each entry
                // into at most one list. adsType 1 at position 4 goes to the banner-view list.
                // adsType 3 at positions 0, 1 and 2 goes to the splash, connect and disconnect
                // interstitial lists. adsType 0 at positions 0, 1, 2, 4, 5, 6 and 7 goes to the
                // matching native list. Every other combination is dropped.
                if (mAdsInfo.adsPosition == 4 && mAdsInfo.isShow == 1 && mAdsInfo.adsType == 1) {
                    bannerAdInfoList.add(mAdsInfo)
                } else if (mAdsInfo.adsPosition == 1 && mAdsInfo.isShow == 1 && mAdsInfo.adsType == 3) {
                    adConnectAdsListIn.add(mAdsInfo)
                } else if (mAdsInfo.adsPosition == 2 && mAdsInfo.isShow == 1 && mAdsInfo.adsType == 3) {
                    adDisConnectAdsListIn.add(mAdsInfo)
                } else if (mAdsInfo.adsPosition == 0 && mAdsInfo.isShow == 1 && mAdsInfo.adsType == 3) {
                    adSplashAdsListIn.add(mAdsInfo)
                } else if (mAdsInfo.adsPosition == 1 && mAdsInfo.isShow == 1 && mAdsInfo.adsType == 0) {
                    adConnectAdsListNa.add(mAdsInfo)
                } else if (mAdsInfo.adsPosition == 2 && mAdsInfo.isShow == 1 && mAdsInfo.adsType == 0) {
                    adDisConnectAdsListNa.add(mAdsInfo)
                } else if (mAdsInfo.adsPosition == 0 && mAdsInfo.isShow == 1 && mAdsInfo.adsType == 0) {
                    adSplashAdsListNa.add(mAdsInfo)
                } else if (mAdsInfo.adsPosition == 4 && mAdsInfo.isShow == 1 && mAdsInfo.adsType == 0) {
                    bannerAdInfoListNa.add(mAdsInfo)
                } else if (mAdsInfo.adsPosition == 5 && mAdsInfo.isShow == 1 && mAdsInfo.adsType == 0) {
                    adEmbedAdsListNa.add(mAdsInfo)
                } else if (mAdsInfo.adsPosition == 6 && mAdsInfo.isShow == 1 && mAdsInfo.adsType == 0) {
                    adConnectReportAdsListNa.add(mAdsInfo)
                } else if (mAdsInfo.adsPosition == 7 && mAdsInfo.isShow == 1 && mAdsInfo.adsType == 0) {
                    adLocalAdsListNa.add(mAdsInfo)
                }
            }
            // Sorting after all entries are added fixes the order in which each list's units are
            // tried.
            sort(bannerAdInfoList)
            sort(adConnectAdsListIn)
            sort(adDisConnectAdsListIn)
            sort(adSplashAdsListIn)
            sort(bannerAdInfoListNa)
            sort(adConnectAdsListNa)
            sort(adDisConnectAdsListNa)
            sort(adSplashAdsListNa)
            sort(adEmbedAdsListNa)
            sort(adConnectReportAdsListNa)
            sort(adLocalAdsListNa)
            // onSuccess fires even when every list came out empty, as long as the source list had
            // entries.
            adsRefrashListener.onSuccess()
        } else {
            LogUtils.d("ADS__", "AdsInfoList为空")
            // The source list is empty, so failure is reported and the per-position lists are left
            // as they were.
            adsRefrashListener.onFailed()
        }
    }

    /**
     * Loads one AdView for bannerAdInfoList[requestAdIndexIn]. On failure it raises
     * Data.requestAdIndexBanner and calls itself, so the list is tried in sorted order. Both
     * callers pass Data.requestAdIndexBanner as the index. With three entries that all fail,
     * indexes 0, 1 and 2 are tried, then 3 fails the guard and the chain stops without any FAILED
     * state being reported.
     */
    private fun loadBannerAd(
        context: Context, requestAdIndexIn: Int, position: Position
    ) {
        if (Data.requestAdIndexBanner < bannerAdInfoList.size) {
            val adView = AdView(context)
            val mAdsInfo: AdsInfo = bannerAdInfoList[requestAdIndexIn]
            adView.adUnitId = mAdsInfo.adsId
            // Every banner view is requested at the fixed LARGE_BANNER size.
            adView.adSize = AdSize.LARGE_BANNER
            adView.adListener = object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    val mmkvV = MMKV.mmkvWithID(
                        "vpn_settings", MMKV.MULTI_PROCESS_MODE
                    )
                    // The pre-increment stores the new count, which feeds the daily click limit in
                    // checkAdShowConfig.
                    mmkvV.encode("ad_click_times", ++AdsCacheData.adClickTimes)
                    LogUtils.d("ADS___B", "广告点击")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    val mmkvV = MMKV.mmkvWithID(
                        "vpn_settings", MMKV.MULTI_PROCESS_MODE
                    )
                    // Opening only rewrites the current click count without adding to it, so a
                    // click that also opens the ad is counted once.
                    mmkvV.encode("ad_click_times", AdsCacheData.adClickTimes)
                    LogUtils.d("ADS___B", "广告打开")
                }

                override fun onAdFailedToLoad(error: Int) {
                    super.onAdFailedToLoad(error)
                    LogUtils.d("ADS_B_IN", "Failed----$error")
                    // The shared index moves past the failed entry, so later public loadBannerAd
                    // calls also start there until resetRequestIndexBanner or resetRequestIndex
                    // sets it back to 0.
                    Data.requestAdIndexBanner += 1
                    loadBannerAd(
                        context,
                        Data.requestAdIndexBanner,
                        Position.MAINBANNERAD
                    )
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    AdsStatus.updateState(
                        AdLoadListenerInterface.State.LOADED,
                        Position.MAINBANNERAD,
                        AdType.BANNERAD
                    )
                    // Each loaded view is added to Data.adListBanner. The broadcast
                    // "home_fragment_broadcast" with broadcast_type 0 is how a receiver learns
                    // that a banner is ready.
                    Data.adListBanner.add(adView)
                    val intent = Intent("home_fragment_broadcast")
                    intent.putExtra("broadcast_type", 0)
                    context.sendBroadcast(intent)
                }
            }
            // A plain request with no extras. loadAd does not block, and the outcome arrives
            // through the listener above.
            val builder = AdRequest.Builder()
            adView.loadAd(builder.build())
        }
    }

    /**
     * Every interstitial load goes through here. It attaches the listener that keeps the
     * per-position queues in Data and the shared request indexes moving, then requests the ad.
     */
    private fun adAdListener(
        interstitialAd: InterstitialAd, position: Position
    ) {
        interstitialAd.adListener = object : AdListener() {
            override fun onAdClicked() {
                LogUtils.d("ADS___IN", "广告点击")
                val mmkvV = MMKV.mmkvWithID(
                    "vpn_settings"
                )
                // Clicks feed the daily limit. ad_close_invisible is set to true on every click
                // and is not reset here.
                mmkvV.encode("ad_click_times", ++AdsCacheData.adClickTimes)
                mmkvV.encode("ad_close_invisible", true)
                super.onAdClicked()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                // CLOSE is reported before the queue is touched or a new load starts.
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.CLOSE,
                    position,
                    AdType.INTERSTITIALAD
                )
                // After a close, if the position's queue still holds ads, it only drops the head.
                // A new load starts at the current index only when the queue is already empty. For
                // example, a queue of two loses one, keeps one, and requests nothing.
                when (position) {
                    Position.SPLASHAD -> {
                        val adListSplash = Data.adListSplashIn
                        if (adListSplash.isNotEmpty()) {
                            Data.adListSplashIn.removeAt(0)
                        } else {
                            loadInterstitialAd(
                                Data.requestAdIndexInSplash,
                                Position.SPLASHAD
                            )
                        }
                    }
                    Position.CONNECTAD -> {
                        val adListConnect = Data.adListConnectIn
                        if (adListConnect.isNotEmpty()) {
                            Data.adListConnectIn.removeAt(0)
                        } else {
                            loadInterstitialAd(
                                Data.requestAdIndexInConnect,
                                Position.CONNECTAD
                            )
                        }
                    }
                    Position.DISCONNECTAD -> {
                        val adListDisConnect = Data.adListDisConnectIn
                        if (adListDisConnect.isNotEmpty()) {
                            Data.adListDisConnectIn.removeAt(0)
                        } else {
                            loadInterstitialAd(
                                Data.requestAdIndexInDisConnect,
                                Position.DISCONNECTAD
                            )
                        }
                    }
                    else -> {}
                }
            }

            override fun onAdOpened() {
                super.onAdOpened()
                // SHOWED for interstitials comes from the open event.
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.SHOWED,
                    position,
                    AdType.INTERSTITIALAD
                )
                LogUtils.d("ADS___IN", "广告打开")
                val mmkvV = MMKV.mmkvWithID(
                    "vpn_settings"
                )
                // Impressions are counted on open, and this count feeds the daily impression limit
                // in checkAdShowConfig.
                mmkvV.encode("ad_impress_times", ++AdsCacheData.adImpressTimes)
            }

            override fun onAdImpression() {
                LogUtils.d("ADS___IN", "广告展示")
                val mmkvV = MMKV.mmkvWithID(
                    "vpn_settings"
                )
                // onAdOpened already counted this display.
                mmkvV.encode("ad_impress_times", AdsCacheData.adImpressTimes)
                super.onAdImpression()
            }

            override fun onAdFailedToLoad(error: Int) {
                super.onAdFailedToLoad(error)
                LogUtils.d("ADS___IN", "Failed----$error")
                // On failure, each position moves its shared index to the next entry and tries it.
                // loadInterstitialAd does nothing once the index is past the end of the list.
                when (position) {
                    Position.SPLASHAD -> {
                        LogUtils.d("ADS_S_INDEX_IN", "" + Data.requestAdIndexInSplash)
                        Data.requestAdIndexInSplash += 1
                        loadInterstitialAd(
                            Data.requestAdIndexInSplash,
                            Position.SPLASHAD
                        )
                        // FAILED is reported only once the index has run past the list. With two
                        // entries: entry 0 fails, the index becomes 1 and entry 1 is requested,
                        // with no state yet. When entry 1 fails, the index becomes 2, nothing is
                        // requested, and 2 >= 2 reports FAILED.
                        if (Data.requestAdIndexInSplash >= adSplashAdsListIn.size) {
                            AdsStatus.updateState(
                                AdLoadListenerInterface.State.FAILED,
                                position,
                                AdType.INTERSTITIALAD
                            )
                        }
                    }
                    Position.CONNECTAD -> {
                        LogUtils.d("ADS_C_INDEX_IN", "" + Data.requestAdIndexInConnect)
                        Data.requestAdIndexInConnect += 1
                        loadInterstitialAd(
                            Data.requestAdIndexInConnect,
                            Position.CONNECTAD
                        )
                        if (Data.requestAdIndexInConnect >= adConnectAdsListIn.size) {
                            AdsStatus.updateState(
                                AdLoadListenerInterface.State.FAILED,
                                position,
                                AdType.INTERSTITIALAD
                            )
                        }
                    }
                    Position.DISCONNECTAD -> {
                        LogUtils.d("ADS_D_INDEX_IN", "" + Data.requestAdIndexInDisConnect)
                        Data.requestAdIndexInDisConnect += 1
                        loadInterstitialAd(
                            Data.requestAdIndexInDisConnect,
                            Position.DISCONNECTAD
                        )
                        if (Data.requestAdIndexInDisConnect >= adDisConnectAdsListIn.size) {
                            AdsStatus.updateState(
                                AdLoadListenerInterface.State.FAILED,
                                position,
                                AdType.INTERSTITIALAD
                            )
                        }
                    }
                    else -> {}
                }
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                LogUtils.d("ADS___IN", "广告加载")
                // LOADED is reported for every interstitial that arrives, before it is queued.
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.LOADED,
                    position,
                    AdType.INTERSTITIALAD
                )
                // The loaded ad is added to the end of its position's queue, and onAdClosed later
                // removes from the front.
                when (position) {
                    Position.SPLASHAD -> {
                        LogUtils.d("ADS_S_IN", "广告加载")
                        Data.adListSplashIn.add(interstitialAd)
                    }
                    Position.CONNECTAD -> {
                        LogUtils.d("ADS_C_IN", "广告加载")
                        Data.adListConnectIn.add(interstitialAd)
                    }
                    Position.DISCONNECTAD -> {
                        LogUtils.d("ADS_D_IN", "广告加载")
                        Data.adListDisConnectIn.add(interstitialAd)
                    }
                    else -> {}
                }
            }

        }
        // The request is made only after the listener is attached, so no callback for this load
        // can be missed.
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)
    }

    @Synchronized
    private fun loadInterstitialAd(
        requestAdIndexIn: Int, position: Position
    ) {
        // Everything is inside try, and any exception is swallowed. A failure while building or
        // requesting then gives no callback, no state update and no index change.
        try {
            when (position) {
                Position.SPLASHAD -> {
                    // An index past the end returns quietly, which ends the failover chain for
                    // that position.
                    if (requestAdIndexIn < adSplashAdsListIn.size) {
                        // The current entry's adsRequestNum caps how many loaded ads the queue may
                        // hold. With adsRequestNum 2, two queued ads mean no load, and one queued
                        // ad means one more is requested. Filling the queue therefore takes
                        // several calls.
                        val adsRequestNum: Int =
                            adSplashAdsListIn[requestAdIndexIn].adsRequestNum
                        // A missing queue counts as empty.
                        val size = Data.adListSplashIn?.size ?: 0
                        if (size < adsRequestNum) {
                            val interstitialAd = InterstitialAd(App.applicationContext)
                            val mAdsInfo: AdsInfo =
                                adSplashAdsListIn[requestAdIndexIn]
                            // trim removes whitespace around the configured unit ID before it is
                            // used.
                            interstitialAd.adUnitId = mAdsInfo.adsId.trim()
                            adAdListener(
                                interstitialAd,
                                Position.SPLASHAD
                            )
                        }
                    }
                }
                Position.CONNECTAD -> {
                    if (requestAdIndexIn < adConnectAdsListIn.size) {
                        val adsRequestNum: Int =
                            adConnectAdsListIn[requestAdIndexIn].adsRequestNum
                        // Same cap check against the connect queue.
                        val size = Data.adListConnectIn?.size ?: 0
                        if (size < adsRequestNum) {
                            val interstitialAd = InterstitialAd(App.applicationContext)
                            val mAdsInfo: AdsInfo =
                                adConnectAdsListIn[requestAdIndexIn]
                            interstitialAd.adUnitId = mAdsInfo.adsId.trim()
                            adAdListener(
                                interstitialAd,
                                Position.CONNECTAD
                            )
                        }
                    }
                }
                Position.DISCONNECTAD -> {
                    if (requestAdIndexIn < adDisConnectAdsListIn.size) {
                        val adsRequestNum: Int =
                            adDisConnectAdsListIn[requestAdIndexIn].adsRequestNum
                        // Same cap check against the disconnect queue.
                        val size = Data.adListDisConnectIn?.size ?: 0
                        if (size < adsRequestNum) {
                            val interstitialAd = InterstitialAd(App.applicationContext)
                            val mAdsInfo: AdsInfo =
                                adDisConnectAdsListIn[requestAdIndexIn]
                            interstitialAd.adUnitId = mAdsInfo.adsId.trim()
                            adAdListener(
                                interstitialAd,
                                Position.DISCONNECTAD
                            )
                        }
                    }
                }
                else -> {}
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Sets up and runs a native load for one unit. adlist is a fresh empty list that becomes the
     * cache entry for adsId if none exists. closebutton and adButtonStatus are written to MMKV
     * when an ad arrives. requestAdIndexs is checked against the current list size. adsRequestNum
     * sets both the shortfall to request and the failure threshold.
     */
    private fun adAdListener(
        adsId: String,
        adlist: ArrayList<UnifiedNativeAd>,
        closebutton: Int,
        adButtonStatus: Int,
        requestAdIndexs: Int,
        adsRequestNum: Int,
        builder: AdLoader.Builder,
        position: Position
    ) {
        var adLoader: AdLoader? = null
        // Video in native ads starts muted.
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        val adRequestBuilder = AdRequest.Builder()
        val adRequest = adRequestBuilder.build()
        builder.withAdListener(object : AdListener() {
            // failedTimes belongs to this listener, so it counts failures of this one load only
            // and starts again at 0 with every new call.
            var failedTimes = 0
            override fun onAdClicked() {
                super.onAdClicked()
                LogUtils.d("ADS___NA", "广告点击")
                val mmkvV = MMKV.mmkvWithID(
                    "vpn_settings"
                )
                // Native clicks feed the same daily click count as the other formats.
                mmkvV.encode("ad_click_times", ++AdsCacheData.adClickTimes)
                mmkvV.encode("ad_close_invisible", true)
                // Passes 1 to upDateAdStatus for a click, and the impression handler below passes
                // 0.
                upDateAdStatus(1)
            }

            override fun onAdImpression() {
                super.onAdImpression()
                // For native ads, SHOWED comes from the impression event, unlike interstitials,
                // which report it on open.
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.SHOWED,
                    position,
                    AdType.NATIVEAD
                )
                LogUtils.d("ADS___NA", "广告展示")
                val mmkvV = MMKV.mmkvWithID(
                    "vpn_settings"
                )
                // The impression count feeds ad_impress_limit in checkAdShowConfig.
                mmkvV.encode("ad_impress_times", ++AdsCacheData.adImpressTimes)
                upDateAdStatus(0)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.CLOSE,
                    position,
                    AdType.NATIVEAD
                )
                // A close starts a reload at the position's current index. loadNativeAd decides
                // from the cache size whether anything is actually requested.
                when (position) {
                    Position.SPLASHAD -> {
                        loadNativeAd(Data.requestAdIndexNaSplash, Position.SPLASHAD)
                    }
                    Position.MAINBANNERAD -> {
                        loadNativeAd(Data.requestAdIndexNaBanner, Position.MAINBANNERAD)
                    }
                    Position.CONNECTAD -> {
                        loadNativeAd(Data.requestAdIndexNaConnect, Position.CONNECTAD)
                    }
                    Position.DISCONNECTAD -> {
                        loadNativeAd(
                            Data.requestAdIndexNaDisConnect,
                            Position.DISCONNECTAD
                        )
                    }
                    Position.EMBEDAD -> {
                        loadNativeAd(
                            Data.requestAdIndexNaEmbed,
                            Position.EMBEDAD
                        )
                    }
                    Position.CONNECTREPORTAD -> {
                        loadNativeAd(
                            Data.requestAdIndexNaConnectReport,
                            Position.CONNECTREPORTAD
                        )
                    }
                    Position.LOCALAD -> {
                        loadNativeAd(
                            Data.requestAdIndexNaLocal,
                            Position.LOCALAD
                        )
                    }
                    else -> {

                    }
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                LogUtils.d("ADS___NA", "Failed----$errorCode")
                // FAILED is reported on every failure, not only when a list runs out as it is for
                // interstitials.
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.FAILED,
                    position,
                    AdType.NATIVEAD
                )
                // The index moves to the next entry only after adsRequestNum failures. With
                // adsRequestNum 2 and nothing cached, two ads are requested: the first failure
                // leaves the index alone, and the second raises it and starts loading the next
                // entry.
                failedTimes++
                if (failedTimes >= adsRequestNum) {
                    when (position) {
                        Position.SPLASHAD -> {
                            LogUtils.d("ADS_S_NA", "Failed----$errorCode")
                            LogUtils.d("ADS_S_INDEX_NA", "" + Data.requestAdIndexNaSplash)
                            // The shared index stays raised, so later public loads for this
                            // position also start past this entry until resetRequestIndexNa.
                            Data.requestAdIndexNaSplash += 1
                            loadNativeAd(Data.requestAdIndexNaSplash, Position.SPLASHAD)
                        }
                        Position.CONNECTAD -> {
                            LogUtils.d("ADS_C_NA", "Failed----$errorCode")
                            LogUtils.d("ADS_C_INDEX_NA", "" + Data.requestAdIndexNaConnect)
                            Data.requestAdIndexNaConnect += 1
                            loadNativeAd(Data.requestAdIndexNaConnect, Position.CONNECTAD)
                        }
                        Position.DISCONNECTAD -> {
                            LogUtils.d("ADS_D_NA", "Failed----$errorCode")
                            LogUtils.d("ADS_D_INDEX_NA", "" + Data.requestAdIndexNaDisConnect)
                            Data.requestAdIndexNaDisConnect += 1
                            loadNativeAd(Data.requestAdIndexNaDisConnect, Position.DISCONNECTAD)
                        }
                        Position.MAINBANNERAD -> {
                            LogUtils.d("ADS_B_NA", "Failed----$errorCode")
                            LogUtils.d("ADS_B_INDEX_NA", "" + Data.requestAdIndexNaBanner)
                            // The banner native index has its own reset,
                            // resetRequestIndexBannerNa.
                            Data.requestAdIndexNaBanner += 1
                            loadNativeAd(Data.requestAdIndexNaBanner, Position.MAINBANNERAD)
                        }
                        Position.EMBEDAD -> {
                            LogUtils.d("ADS_E_NA", "Failed----$errorCode")
                            LogUtils.d("ADS_E_INDEX_NA", "" + Data.requestAdIndexNaEmbed)
                            Data.requestAdIndexNaEmbed += 1
                            loadNativeAd(Data.requestAdIndexNaEmbed, Position.EMBEDAD)
                        }
                        Position.CONNECTREPORTAD -> {
                            LogUtils.d("ADS_CR_NA", "Failed----$errorCode")
                            LogUtils.d("ADS_CR_INDEX_NA", "" + Data.requestAdIndexNaConnectReport)
                            Data.requestAdIndexNaConnectReport += 1
                            loadNativeAd(Data.requestAdIndexNaConnectReport, Position.CONNECTREPORTAD)
                        }
                        Position.LOCALAD -> {
                            LogUtils.d("ADS_L_NA", "Failed----$errorCode")
                            LogUtils.d("ADS_L_INDEX_NA", "" + Data.requestAdIndexNaLocal)
                            Data.requestAdIndexNaLocal += 1
                            loadNativeAd(Data.requestAdIndexNaLocal, Position.LOCALAD)
                        }
                        else -> {

                        }
                    }

                }
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }
        }).forUnifiedNativeAd { unifiedNativeAd ->
            if (adLoader != null && adLoader!!.isLoading) {
            }
            // Runs once for each ad delivered. It reports LOADED, then the position branch records
            // the unit's styles and caches the ad under its ID.
            AdsStatus.updateState(
                AdLoadListenerInterface.State.LOADED,
                position,
                AdType.NATIVEAD
            )
            // Every branch follows the same pattern with its own MMKV store, unit list and Data
            // map.
            when (position) {
                Position.MAINBANNERAD -> {
                    val mmkvK = MMKV.mmkvWithID("ad_config_banner")
                    // The ad is cached only while the index still falls inside the current list.
                    // If the lists were cleared or shrunk after the load began, the ad is dropped.
                    if (requestAdIndexs < bannerAdInfoListNa.size) {
                        try {
                            // The ID and styles of the most recently loaded unit overwrite the
                            // earlier values in this position's store.
                            mmkvK.encode("ad_id", adsId)
                            mmkvK.encode("ad_button_style", adButtonStatus)
                            mmkvK.encode("ad_close_style", closebutton)
                            // If the map already has a list for this ID, the ad is added to it.
                            // Otherwise the caller's adlist, now holding this ad, becomes that
                            // ID's list, and later ads from the same batch find it and add to the
                            // same list.
                            if (Data.adMapMainBanner.isNotEmpty() && Data.adMapMainBanner[adsId] != null) {
                                if (Data.adMapMainBanner.isNotEmpty() && Data.adMapMainBanner[adsId] != null) {
                                    Data.adMapMainBanner[adsId]!!.add(unifiedNativeAd)
                                }
                            } else {
                                adlist.add(unifiedNativeAd)
                                Data.adMapMainBanner[adsId] = adlist
                            }
                            val cachedAds = Data.adMapMainBanner[adsId]
                            LogUtils.d("ADS_B_LOAD_NA", "list_size---" + (cachedAds?.size ?: 0))
                            LogUtils.d("ADS_B_LOAD_NA", "map_size---" + Data.adMapMainBanner.size)
                        } catch (e: Exception) {
                            // An exception is only printed, so that ad stays uncached and nothing
                            // further happens.
                            e.printStackTrace()
                        }
                    }
                }
                Position.SPLASHAD -> {
                    // The splash branch writes to the "ad_config_main" store.
                    val mmkvK = MMKV.mmkvWithID("ad_config_main")
                    if (requestAdIndexs < adSplashAdsListNa.size) {
                        try {
                            mmkvK.encode("ad_id", adsId)
                            mmkvK.encode("ad_button_style", adButtonStatus)
                            mmkvK.encode("ad_close_style", closebutton)
                            if (Data.adMapSplash.isNotEmpty() && Data.adMapSplash[adsId] != null) {
                                if (Data.adMapSplash.isNotEmpty() && Data.adMapSplash[adsId] != null) {
                                    Data.adMapSplash[adsId]!!.add(unifiedNativeAd)
                                }
                            } else {
                                adlist.add(unifiedNativeAd)
                                Data.adMapSplash[adsId] = adlist
                            }
                            val cachedAds = Data.adMapSplash[adsId]
                            LogUtils.d("ADS_S_LOAD_NA", "list_size---" + (cachedAds?.size ?: 0))
                            LogUtils.d("ADS_S_LOAD_NA", "map_size---" + Data.adMapSplash.size)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                Position.CONNECTAD -> {
                    // upDateAdStatus reads the connect branch's store, "ad_config_connect", for
                    // every click and impression.
                    val mmkvK = MMKV.mmkvWithID("ad_config_connect")
                    if (requestAdIndexs < adConnectAdsListNa.size) {
                        try {
                            mmkvK.encode("ad_id", adsId)
                            mmkvK.encode("ad_button_style", adButtonStatus)
                            mmkvK.encode("ad_close_style", closebutton)
                            if (Data.adMapConnect.isNotEmpty() && Data.adMapConnect[adsId] != null) {
                                if (Data.adMapConnect.isNotEmpty() && Data.adMapConnect[adsId] != null) {
                                    Data.adMapConnect[adsId]!!.add(unifiedNativeAd)
                                }
                            } else {
                                adlist.add(unifiedNativeAd)
                                Data.adMapConnect[adsId] = adlist
                            }
                            val cachedAds = Data.adMapConnect[adsId]
                            LogUtils.d("ADS_C_LOAD_NA", "list_size---" + (cachedAds?.size ?: 0))
                            LogUtils.d("ADS_C_LOAD_NA", "map_size---" + Data.adMapConnect.size)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                Position.DISCONNECTAD -> {
                    val mmkvK = MMKV.mmkvWithID("ad_config_disconnect")
                    if (requestAdIndexs < adDisConnectAdsListNa.size) {
                        try {
                            mmkvK.encode("ad_id", adsId)
                            mmkvK.encode("ad_button_style", adButtonStatus)
                            mmkvK.encode("ad_close_style", closebutton)
                            if (Data.adMapDisConnect.isNotEmpty() && Data.adMapDisConnect[adsId] != null) {
                                if (Data.adMapDisConnect.isNotEmpty() && Data.adMapDisConnect[adsId] != null) {
                                    Data.adMapDisConnect[adsId]!!.add(unifiedNativeAd)
                                }
                            } else {
                                adlist.add(unifiedNativeAd)
                                Data.adMapDisConnect[adsId] = adlist
                            }
                            val cachedAds = Data.adMapDisConnect[adsId]
                            LogUtils.d("ADS_D_LOAD_NA", "list_size---" + (cachedAds?.size ?: 0))
                            LogUtils.d("ADS_D_LOAD_NA", "map_size---" + Data.adMapDisConnect.size)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                Position.EMBEDAD -> {
                    val mmkvK = MMKV.mmkvWithID("ad_config_embed")
                    if (requestAdIndexs < adEmbedAdsListNa.size) {
                        try {
                            mmkvK.encode("ad_id", adsId)
                            mmkvK.encode("ad_button_style", adButtonStatus)
                            mmkvK.encode("ad_close_style", closebutton)
                            if (Data.adMapEmbed.isNotEmpty() && Data.adMapEmbed[adsId] != null) {
                                if (Data.adMapEmbed.isNotEmpty() && Data.adMapEmbed[adsId] != null) {
                                    Data.adMapEmbed[adsId]!!.add(unifiedNativeAd)
                                }
                            } else {
                                adlist.add(unifiedNativeAd)
                                Data.adMapEmbed[adsId] = adlist
                            }
                            val cachedAds = Data.adMapEmbed[adsId]
                            LogUtils.d("ADS_E_LOAD_NA", "list_size---" + (cachedAds?.size ?: 0))
                            LogUtils.d("ADS_E_LOAD_NA", "map_size---" + Data.adMapEmbed.size)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                Position.CONNECTREPORTAD -> {
                    val mmkvK = MMKV.mmkvWithID("ad_config_connect_report")
                    if (requestAdIndexs < adConnectReportAdsListNa.size) {
                        try {
                            mmkvK.encode("ad_id", adsId)
                            mmkvK.encode("ad_button_style", adButtonStatus)
                            mmkvK.encode("ad_close_style", closebutton)
                            if (Data.adMapConnectReport.isNotEmpty() && Data.adMapConnectReport[adsId] != null) {
                                if (Data.adMapConnectReport.isNotEmpty() && Data.adMapConnectReport[adsId] != null) {
                                    Data.adMapConnectReport[adsId]!!.add(unifiedNativeAd)
                                }
                            } else {
                                adlist.add(unifiedNativeAd)
                                Data.adMapConnectReport[adsId] = adlist
                            }
                            val cachedAds = Data.adMapConnectReport[adsId]
                            LogUtils.d("ADS_CR_LOAD_NA", "list_size---" + (cachedAds?.size ?: 0))
                            LogUtils.d("ADS_CR_LOAD_NA", "map_size---" + Data.adMapConnectReport.size)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                Position.LOCALAD -> {
                    val mmkvK = MMKV.mmkvWithID("ad_config_local")
                    if (requestAdIndexs < adLocalAdsListNa.size) {
                        try {
                            mmkvK.encode("ad_id", adsId)
                            mmkvK.encode("ad_button_style", adButtonStatus)
                            mmkvK.encode("ad_close_style", closebutton)
                            if (Data.adMapLocal.isNotEmpty() && Data.adMapLocal[adsId] != null) {
                                if (Data.adMapLocal.isNotEmpty() && Data.adMapLocal[adsId] != null) {
                                    Data.adMapLocal[adsId]!!.add(unifiedNativeAd)
                                }
                            } else {
                                adlist.add(unifiedNativeAd)
                                Data.adMapLocal[adsId] = adlist
                            }
                            val cachedAds = Data.adMapLocal[adsId]
                            LogUtils.d("ADS_L_LOAD_NA", "list_size---" + (cachedAds?.size ?: 0))
                            LogUtils.d("ADS_L_LOAD_NA", "map_size---" + Data.adMapLocal.size)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                else -> {
                }
            }
        }.withNativeAdOptions(adOptions)
        // Built after the listener and options are set so the loader carries both. The variable is
        // set here, after the delivery lambda that reads it was created.
        adLoader = builder.build()
        // Each position requests only its shortfall for this ID.
        when (position) {
            Position.MAINBANNERAD -> {
                var listSize = 0
                if (Data.adMapMainBanner[adsId] != null) {
                    listSize = Data.adMapMainBanner[adsId]?.size ?: 0
                }
                // For example, adsRequestNum 3 with 1 cached asks loadAds for 2. With 3 or more
                // cached nothing is requested, and no callbacks follow.
                val i = adsRequestNum - listSize
                if (i > 0) {
                    adLoader.loadAds(adRequest, i)
                }
            }
            Position.SPLASHAD -> {
                var listSize = 0
                if (Data.adMapSplash[adsId] != null) {
                    listSize = Data.adMapSplash[adsId]?.size ?: 0
                }
                val i = adsRequestNum - listSize
                if (i > 0) {
                    adLoader.loadAds(adRequest, i)
                }
            }
            Position.CONNECTAD -> {
                var listSize = 0
                if (Data.adMapConnect[adsId] != null) {
                    listSize = Data.adMapConnect[adsId]?.size ?: 0
                }
                val i = adsRequestNum - listSize
                if (i > 0) {
                    adLoader.loadAds(adRequest, i)
                }
            }
            Position.DISCONNECTAD -> {
                var listSize = 0
                if (Data.adMapDisConnect[adsId] != null) {
                    listSize = Data.adMapDisConnect[adsId]?.size ?: 0
                }
                val i = adsRequestNum - listSize
                if (i > 0) {
                    adLoader.loadAds(adRequest, i)
                }
            }
            Position.EMBEDAD -> {
                var listSize = 0
                if (Data.adMapEmbed[adsId] != null) {
                    listSize = Data.adMapEmbed[adsId]?.size ?: 0
                }
                val i = adsRequestNum - listSize
                if (i > 0) {
                    adLoader.loadAds(adRequest, i)
                }
            }
            Position.CONNECTREPORTAD -> {
                var listSize = 0
                if (Data.adMapConnectReport[adsId] != null) {
                    listSize = Data.adMapConnectReport[adsId]?.size ?: 0
                }
                val i = adsRequestNum - listSize
                if (i > 0) {
                    adLoader.loadAds(adRequest, i)
                }
            }
            Position.LOCALAD -> {
                var listSize = 0
                if (Data.adMapLocal[adsId] != null) {
                    listSize = Data.adMapLocal[adsId]?.size ?: 0
                }
                val i = adsRequestNum - listSize
                if (i > 0) {
                    adLoader.loadAds(adRequest, i)
                }
            }
            else -> {

            }
        }
    }


    @Synchronized
    private fun loadNativeAd(
        requestAdIndexs: Int, position: Position
    ) {
        when (position) {
            Position.SPLASHAD -> {
                // An index past the end returns, which ends that position's failover chain.
                if (requestAdIndexs >= adSplashAdsListNa.size) {
                    return
                }
                val adsRequestNum: Int =
                    adSplashAdsListNa[requestAdIndexs].adsRequestNum
                val adsId =
                    adSplashAdsListNa[requestAdIndexs].adsId
                val closebutton: Int =
                    adSplashAdsListNa[requestAdIndexs].closeButtonStatus
                val adButtonStatus: Int =
                    adSplashAdsListNa[requestAdIndexs].adButtonStatus
                // A fresh list each call, kept only if no cache list exists yet for this ID.
                val alllist = ArrayList<UnifiedNativeAd>()
                val builder = AdLoader.Builder(
                    context,
                    adSplashAdsListNa[requestAdIndexs].adsId
                )
                val size = Data.adMapSplash[adsId]?.size ?: 0
                // Splash, connect, disconnect and banner go ahead while the cache is at or below
                // adsRequestNum. At equality, adAdListener works out a shortfall of 0 and requests
                // nothing. For example, adsRequestNum 2 with 2 cached builds a loader but loads no
                // ads.
                if (size <= adsRequestNum) {
                    adAdListener(
                        adsId,
                        alllist,
                        closebutton,
                        adButtonStatus,
                        requestAdIndexs,
                        adsRequestNum,
                        builder,
                        position
                    )
                }
            }
            Position.CONNECTAD -> {
                if (requestAdIndexs >= adConnectAdsListNa.size) {
                    return
                }
                val adsRequestNum: Int =
                    adConnectAdsListNa[requestAdIndexs].adsRequestNum
                val adsId =
                    adConnectAdsListNa[requestAdIndexs].adsId
                val closebutton: Int =
                    adConnectAdsListNa[requestAdIndexs].closeButtonStatus
                val adButtonStatus: Int =
                    adConnectAdsListNa[requestAdIndexs].adButtonStatus
                // 准备一个临时list
                val alllist = ArrayList<UnifiedNativeAd>()
                val builder = AdLoader.Builder(
                    context,
                    adConnectAdsListNa[requestAdIndexs].adsId
                )
                var size = Data.adMapConnect[adsId]?.size ?: 0
                if (size <= adsRequestNum) {
                    adAdListener(
                        adsId,
                        alllist,
                        closebutton,
                        adButtonStatus,
                        requestAdIndexs,
                        adsRequestNum,
                        builder,
                        position
                    )
                }
            }
            Position.DISCONNECTAD -> {
                if (requestAdIndexs >= adDisConnectAdsListNa.size) {
                    return
                }
                val adsRequestNum: Int =
                    adDisConnectAdsListNa[requestAdIndexs].adsRequestNum
                val adsId =
                    adDisConnectAdsListNa[requestAdIndexs].adsId
                val closebutton: Int =
                    adDisConnectAdsListNa[requestAdIndexs].closeButtonStatus
                val adButtonStatus: Int =
                    adDisConnectAdsListNa[requestAdIndexs].adButtonStatus
                // 准备一个临时list
                val alllist = ArrayList<UnifiedNativeAd>()
                val builder = AdLoader.Builder(
                    context,
                    adDisConnectAdsListNa[requestAdIndexs].adsId
                )
                val size = Data.adMapDisConnect[adsId]?.size ?: 0
                if (size <= adsRequestNum) {
                    adAdListener(
                        adsId,
                        alllist,
                        closebutton,
                        adButtonStatus,
                        requestAdIndexs,
                        adsRequestNum,
                        builder,
                        position
                    )
                }
            }
            Position.MAINBANNERAD -> {
                if (requestAdIndexs >= bannerAdInfoListNa.size) {
                    return
                }
                val adsRequestNum: Int =
                    bannerAdInfoListNa[requestAdIndexs].adsRequestNum
                val adsId =
                    bannerAdInfoListNa[requestAdIndexs].adsId
                val closebutton: Int =
                    bannerAdInfoListNa[requestAdIndexs].closeButtonStatus
                val adButtonStatus: Int =
                    bannerAdInfoListNa[requestAdIndexs].adButtonStatus
                val alllist = ArrayList<UnifiedNativeAd>()
                val builder = AdLoader.Builder(
                    context,
                    bannerAdInfoListNa[requestAdIndexs].adsId
                )
                val size = Data.adMapMainBanner[adsId]?.size ?: 0
                if (size <= adsRequestNum) {
                    adAdListener(
                        adsId,
                        alllist,
                        closebutton,
                        adButtonStatus,
                        requestAdIndexs,
                        adsRequestNum,
                        builder,
                        position
                    )
                }
            }
            Position.EMBEDAD -> {
                if (requestAdIndexs >= adEmbedAdsListNa.size) {
                    return
                }
                val adsRequestNum: Int =
                    adEmbedAdsListNa[requestAdIndexs].adsRequestNum
                val adsId =
                    adEmbedAdsListNa[requestAdIndexs].adsId
                val closebutton: Int =
                    adEmbedAdsListNa[requestAdIndexs].closeButtonStatus
                val adButtonStatus: Int =
                    adEmbedAdsListNa[requestAdIndexs].adButtonStatus
                // 准备一个临时list
                val alllist = ArrayList<UnifiedNativeAd>()
                val builder = AdLoader.Builder(
                    context,
                    adEmbedAdsListNa[requestAdIndexs].adsId
                )
                var size = Data.adMapEmbed[adsId]?.size ?: 0
                // Embed, connect report and local go ahead only while strictly fewer than
                // adsRequestNum ads are cached, so with 2 of 2 cached no loader is built at all.
                if (size < adsRequestNum) {
                    adAdListener(
                        adsId,
                        alllist,
                        closebutton,
                        adButtonStatus,
                        requestAdIndexs,
                        adsRequestNum,
                        builder,
                        position
                    )
                }
            }
            Position.CONNECTREPORTAD -> {
                if (requestAdIndexs >= adConnectReportAdsListNa.size) {
                    return
                }
                val adsRequestNum: Int =
                    adConnectReportAdsListNa[requestAdIndexs].adsRequestNum
                val adsId =
                    adConnectReportAdsListNa[requestAdIndexs].adsId
                val closebutton: Int =
                    adConnectReportAdsListNa[requestAdIndexs].closeButtonStatus
                val adButtonStatus: Int =
                    adConnectReportAdsListNa[requestAdIndexs].adButtonStatus
                // 准备一个临时list
                val alllist = ArrayList<UnifiedNativeAd>()
                val builder = AdLoader.Builder(
                    context,
                    adConnectReportAdsListNa[requestAdIndexs].adsId
                )
                var size = Data.adMapConnectReport[adsId]?.size ?: 0
                if (size < adsRequestNum) {
                    adAdListener(
                        adsId,
                        alllist,
                        closebutton,
                        adButtonStatus,
                        requestAdIndexs,
                        adsRequestNum,
                        builder,
                        position
                    )
                }
            }
            Position.LOCALAD -> {
                if (requestAdIndexs >= adLocalAdsListNa.size) {
                    return
                }
                val adsRequestNum: Int =
                    adLocalAdsListNa[requestAdIndexs].adsRequestNum
                val adsId =
                    adLocalAdsListNa[requestAdIndexs].adsId
                val closebutton: Int =
                    adLocalAdsListNa[requestAdIndexs].closeButtonStatus
                val adButtonStatus: Int =
                    adLocalAdsListNa[requestAdIndexs].adButtonStatus
                // 准备一个临时list
                val alllist = ArrayList<UnifiedNativeAd>()
                val builder = AdLoader.Builder(
                    context,
                    adLocalAdsListNa[requestAdIndexs].adsId
                )
                var size = Data.adMapLocal[adsId]?.size ?: 0
                if (size < adsRequestNum) {
                    adAdListener(
                        adsId,
                        alllist,
                        closebutton,
                        adButtonStatus,
                        requestAdIndexs,
                        adsRequestNum,
                        builder,
                        position
                    )
                }
            }
            else -> {

            }
        }
    }

    /**
     * Public interstitial entry. checkAdShowConfig gates the load and may reset the daily counters
     * first. It starts from the position's current shared index, so a position that has used up
     * its list loads nothing until resetRequestIndex. Other positions are ignored.
     */
    fun loadInterstitialAd(position: Position) {
        if (checkAdShowConfig()) {
            when (position) {
                Position.SPLASHAD -> {
                    loadInterstitialAd(
                        Data.requestAdIndexInSplash, position
                    )
                }
                Position.CONNECTAD -> {
                    loadInterstitialAd(
                        Data.requestAdIndexInConnect, position
                    )
                }
                Position.DISCONNECTAD -> {
                    loadInterstitialAd(
                        Data.requestAdIndexInDisConnect, position
                    )
                }
                else -> {

                }
            }
        }
    }

    /**
     * Public native entry for all seven positions, gated the same way. Loading resumes from each
     * position's current index, and that index goes back to 0 only through resetRequestIndexNa or
     * resetRequestIndexBannerNa.
     */
    fun loadNativeAd(position: Position) {
        if (checkAdShowConfig()) {
            when (position) {
                Position.SPLASHAD -> {
                    loadNativeAd(
                        Data.requestAdIndexNaSplash, Position.SPLASHAD
                    )
                }
                Position.CONNECTAD -> {
                    loadNativeAd(
                        Data.requestAdIndexNaConnect, Position.CONNECTAD
                    )
                }
                Position.DISCONNECTAD -> {
                    loadNativeAd(
                        Data.requestAdIndexNaDisConnect, Position.DISCONNECTAD
                    )
                }
                Position.MAINBANNERAD -> {
                    loadNativeAd(
                        Data.requestAdIndexNaBanner, Position.MAINBANNERAD
                    )
                }
                Position.EMBEDAD -> {
                    loadNativeAd(
                        Data.requestAdIndexNaEmbed, Position.EMBEDAD
                    )
                }
                Position.CONNECTREPORTAD -> {
                    loadNativeAd(
                        Data.requestAdIndexNaConnectReport, Position.CONNECTREPORTAD
                    )
                }
                Position.LOCALAD -> {
                    loadNativeAd(
                        Data.requestAdIndexNaLocal, Position.LOCALAD
                    )
                }
                else -> {

                }
            }
        }
    }

    /**
     * Public banner-view entry. The context passed here builds the AdView and is not stored, and
     * the shared banner index decides which unit is tried first.
     */
    @Synchronized
    fun loadBannerAd(context: Context) {
        if (checkAdShowConfig()) {
            loadBannerAd(context, Data.requestAdIndexBanner, Position.MAINBANNERAD)
        }
    }


    /**
     * Sends the interstitial indexes and the banner-view index back to 0, so the next loads start
     * again from each list's first sorted entry. The native indexes are not touched.
     */
    fun resetRequestIndex() {
        Data.requestAdIndexInConnect = 0
        Data.requestAdIndexInDisConnect = 0
        Data.requestAdIndexInSplash = 0
        Data.requestAdIndexBanner = 0
    }

    /**
     * Only the banner-view index returns to 0.
     */
    fun resetRequestIndexBanner() {
        Data.requestAdIndexBanner = 0
    }

    /**
     * Only the native banner index returns to 0, since resetRequestIndexNa does not reset it.
     */
    fun resetRequestIndexBannerNa() {
        Data.requestAdIndexNaBanner = 0
    }

    /**
     * The six native indexes other than banner go back to 0.
     */
    fun resetRequestIndexNa() {
        Data.requestAdIndexNaConnect = 0
        Data.requestAdIndexNaDisConnect = 0
        Data.requestAdIndexNaSplash = 0
        Data.requestAdIndexNaEmbed = 0
        Data.requestAdIndexNaConnectReport = 0
        Data.requestAdIndexNaLocal = 0
    }

    /**
     * The type comes from the native listener, 1 for a click and 0 for an impression. The ID and
     * styles are always read from "ad_config_connect", whichever position fired, and fall back to
     * "NULL" and -1 when that store has no values yet. AdStatusLogTask then runs on
     * LocalThreadPools with these values.
     */
    private fun upDateAdStatus(type: Int) {
        val mmkvV = MMKV.mmkvWithID("ad_config_connect")
        val adId = mmkvV.decodeString("ad_id", "NULL")
        val adButtonStatus = mmkvV.decodeInt("ad_button_style", -1)
        val closebutton = mmkvV.decodeInt("ad_close_style", -1)
        LocalThreadPools.getInstance(context)
            .execute(AdStatusLogTask(this, adId, adButtonStatus, closebutton, type))
    }
}
