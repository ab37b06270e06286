package com.fenledex.vpn

import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.fenledex.vpn.adapter.AdsStatus
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.api.AdsRefrashListenerInterface
import com.fenledex.vpn.dao.AdsInfo
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.repository.AdsRepository
import com.fenledex.vpn.ui.activity.AdActivity
import com.fenledex.vpn.ui.activity.MainActivity
import com.fenledex.vpn.utils.AppConfiguration
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The older ad path (AdsRepository, which SplashActivity and ConnectReportModel use): an
 * interstitial chain whose units all fail ends in FAILED for its own placement, a failed banner
 * unit hands on to the next, a new day clears the counts, the full-screen ad screen lifts its block
 * when closed, and native clicks and impressions are stored after they are counted.
 */
@RunWith(RobolectricTestRunner::class)
class AdsOlderPathTest {
    companion object {
        /** The app fetches its config as it is created, so the server must run before. */
        @JvmStatic @BeforeClass fun server() = AppRobot.ensureServer()
    }

    @Test
    fun exhaustedConnectChainFailsAndNativeEventsAreStoredAfterCounting() {
        AppConfiguration.isNewUser = false
        AppRobot.device()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val settings = MMKV.mmkvWithID("vpn_settings")
        AppRobot.runUntil(what = "server limits") { settings.decodeInt("ad_click_limit") > 0 && AdsCacheData.adsInfoList.isNotEmpty() }
        AppRobot.run(1000)

        // the connect units are refused by the ad service, and so is the better of two banner units
        AdsCacheData.adsInfoList.filter { it.adsPosition == 1 }.forEach { it.adsId = "" }
        val banner = AdsCacheData.adsInfoList.first { it.adsPosition == 4 && it.adsType == 1 }
        AdsCacheData.adsInfoList.add(JSON.parseObject(JSON.toJSONString(banner), AdsInfo::class.java).apply { adsPrice = banner.adsPrice - 1 })
        banner.adsId = ""
        // a new day: yesterday's counts go from memory too, not only from the store
        settings.encode("save_time_in_millis", System.currentTimeMillis() - 86_400_000L)
        AdsCacheData.adClickTimes = 4
        val failed = ArrayList<AdsRepository.Position>()
        AdsStatus.addStateListener(object : AdLoadListenerInterface {
            override fun onStateChange(state: AdLoadListenerInterface.State, adCachePosition: AdsCacheData.AdCachePosition,
                                       type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {}
            override fun onStateChange(state: AdLoadListenerInterface.State, position: AdsRepository.Position, type: AdsRepository.AdType) {
                if (state == AdLoadListenerInterface.State.FAILED) failed.add(position)
            }
        })
        val repository = AdsRepository.getInstance(RuntimeEnvironment.getApplication())
        repository.refreshAd(object : AdsRefrashListenerInterface {
            override fun onSuccess() {}
            override fun onFailed() {}
        })
        assertEquals(0, AdsCacheData.adClickTimes)
        repository.loadInterstitialAd(AdsRepository.Position.CONNECTAD)
        AppRobot.run(500)
        assertEquals(listOf(AdsRepository.Position.CONNECTAD), failed)
        repository.loadBannerAd(RuntimeEnvironment.getApplication())
        AppRobot.runUntil(what = "the next banner unit") { Data.adListBanner.isNotEmpty() }

        // the full-screen ad screen, once closed, no longer blocks the splash's ads
        Robolectric.buildActivity(AdActivity::class.java).setup().destroy()
        assertFalse(App.splashAdBlock)

        // a native ad seen and clicked: the stored counts are the counts after the event
        repository.loadNativeAd(AdsRepository.Position.CONNECTREPORTAD)
        AppRobot.runUntil(what = "native loaded") { Data.adMapConnectReport.values.any { it.isNotEmpty() } }
        val view = UnifiedNativeAdView(RuntimeEnvironment.getApplication(), null)
        val headline = TextView(view.context)
        view.headlineView = headline
        view.setNativeAd(Data.adMapConnectReport.values.first { it.isNotEmpty() }[0])
        AppRobot.run(200)
        headline.performClick()
        assertEquals(AdsCacheData.adImpressTimes, settings.decodeInt("ad_impress_times"))
        assertEquals(AdsCacheData.adClickTimes, settings.decodeInt("ad_click_times"))
    }
}
