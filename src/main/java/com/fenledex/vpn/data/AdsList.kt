package com.fenledex.vpn.data

import com.alibaba.fastjson.JSON
import com.fenledex.vpn.dao.AdsInfo
import com.fenledex.vpn.dao.PositionAdsInfo
import com.fenledex.vpn.repository.AdsPriceComparator
import com.fenledex.vpn.utils.Utils
import com.tencent.mmkv.MMKV

/**
 * The server's ad units sorted into one list per placement and kind, highest price first.
 * adsPosition: 0 splash, 1 connect, 2 disconnect, 4 main banner, 6 connect report, 7 local,
 * 8 back, 10 open; adsType: 3 interstitial, 0 native, 1 banner view.
 */
class AdsList private constructor() {
    val adSplashAdsListInAdMob = ArrayList<AdsInfo>()
    val adConnectAdsListInAdMob = ArrayList<AdsInfo>()
    val adDisConnectAdsListInAdMob = ArrayList<AdsInfo>()
    val adBackAdsListInAdMob = ArrayList<AdsInfo>()
    val adBannerAdsListAdMob = ArrayList<AdsInfo>()
    val adBannerAdsListNaAdMob = ArrayList<AdsInfo>()
    val adLocalAdsListNaAdMob = ArrayList<AdsInfo>()
    val adConnectReportAdsListNaAdMob = ArrayList<AdsInfo>()
    val adBackAdsListNaAdMob = ArrayList<AdsInfo>()
    val adOpenAdsListAd = ArrayList<AdsInfo>()

    /**
     * No ad type of the config names Facebook units, so this list stays empty.
     */
    val adLocalAdsListNaFB = ArrayList<AdsInfo>()

    companion object {
        private val single by lazy { AdsList() }

        fun getInstance(): AdsList = single
    }

    fun cleanAdInfoList() {
        for (list in allLists()) list.clear()
    }

    /**
     * Fills the lists from AdsCacheData.adsInfoList (isShow == 1 only) and stores each placement's
     * limits and button styles, taken from its highest-priced unit, as the PositionAdsInfo record
     * that Utils.checkAdShowConfig reads. Counts and day stamp of an existing record are kept.
     */
    fun addAds2List() {
        val settings = MMKV.mmkvWithID("p_admob_ads_settings")
        val saved = HashSet<Int>()
        for (info in AdsCacheData.adsInfoList.filter { it.isShow == 1 }.sortedWith(AdsPriceComparator())) {
            val list = listFor(info) ?: continue
            list.add(info)
            if (!saved.add(info.adsPosition)) continue
            val key = Utils.positionNumber2String(info.adsPosition)
            val record = JSON.parseObject(settings.decodeString(key), PositionAdsInfo::class.java) ?: PositionAdsInfo()
            record.adsPosition = info.adsPosition
            record.adsId = info.adsId
            record.adsType = info.adsType
            record.adsShowTimesLimit = info.maxShowNum
            record.adsClickTimesLimit = info.maxClickNum
            record.adButtonStatus = info.adButtonStatus
            record.closeButtonStatus = info.closeButtonStatus
            settings.encode(key, JSON.toJSONString(record))
        }
    }

    private fun listFor(info: AdsInfo): ArrayList<AdsInfo>? = when (info.adsPosition to info.adsType) {
        0 to 3 -> adSplashAdsListInAdMob
        1 to 3 -> adConnectAdsListInAdMob
        2 to 3 -> adDisConnectAdsListInAdMob
        8 to 3 -> adBackAdsListInAdMob
        4 to 1 -> adBannerAdsListAdMob
        4 to 0 -> adBannerAdsListNaAdMob
        7 to 0 -> adLocalAdsListNaAdMob
        6 to 0 -> adConnectReportAdsListNaAdMob
        8 to 0 -> adBackAdsListNaAdMob
        else -> if (info.adsPosition == 10) adOpenAdsListAd else null
    }

    private fun allLists() = listOf(
        adSplashAdsListInAdMob, adConnectAdsListInAdMob, adDisConnectAdsListInAdMob, adBackAdsListInAdMob,
        adBannerAdsListAdMob, adBannerAdsListNaAdMob, adLocalAdsListNaAdMob, adConnectReportAdsListNaAdMob,
        adBackAdsListNaAdMob, adOpenAdsListAd, adLocalAdsListNaFB
    )
}
