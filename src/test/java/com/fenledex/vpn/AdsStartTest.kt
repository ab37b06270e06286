package com.fenledex.vpn

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.fenledex.vpn.dao.PositionAdsInfo
import com.fenledex.vpn.data.AdsCacheData.Position
import com.fenledex.vpn.data.AdsList
import com.fenledex.vpn.ui.activity.MainActivity
import com.fenledex.vpn.ui.fragment.HomeFragment
import com.fenledex.vpn.utils.ACache
import com.fenledex.vpn.utils.AppConfiguration
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Ads at the start of a returning free user: the server's ad config, the splash interstitial
 * that leads to the home screen, and the home screen's native banner with its refresh timer,
 * which the ad_can_show switch stops.
 */
@RunWith(RobolectricTestRunner::class)
class AdsStartTest {
    companion object {
        /** The app fetches its config as it is created, so the server must run before. */
        @JvmStatic @BeforeClass fun server() = AppRobot.ensureServer()
    }

    private fun home(main: FragmentActivity) =
        main.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments
            ?.firstOrNull { it is HomeFragment && it.view != null } as HomeFragment?

    private fun record(position: Position): PositionAdsInfo? = JSON.parseObject(
        MMKV.mmkvWithID("p_admob_ads_settings").decodeString(position.name), PositionAdsInfo::class.java)

    /** Lets the banner's refresh period (the server's bannerRefreshTime, 20 s) pass. */
    private fun refreshPeriod() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        AppRobot.run(2500)
    }

    @Test
    fun splashAdLeadsHomeWhoseNativeBannerRefreshesUntilAdsAreSwitchedOff() {
        AppConfiguration.isNewUser = false
        AppRobot.device()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppRobot.runUntil(what = "home screen") { home(main) != null }

        // the config: per placement, highest price first, only units marked to show
        val lists = AdsList.getInstance()
        assertEquals(listOf("stub-splash-interstitial-high", "stub-splash-interstitial-low"),
            lists.adSplashAdsListInAdMob.map { it.adsId })
        assertEquals(listOf("stub-app-open"), lists.adOpenAdsListAd.map { it.adsId })
        assertNotNull("config cached", ACache.get(RuntimeEnvironment.getApplication()).getAsString("fast_ads_config_saved"))
        assertEquals(5, record(Position.CONNECTAD)!!.adsClickTimesLimit)

        // the splash interstitial was shown (credited to its placement) before home came
        assertTrue("splash ad shown", record(Position.SPLASHAD)!!.adsShowTimes > 0)
        assertTrue("impressions counted", MMKV.mmkvWithID("vpn_settings").decodeInt("ad_impress_times") > 0)

        // the home banner slot shows the native ad, then a fresh one each refresh period
        AppRobot.runUntil(what = "native banner") { main.findViewById<View>(R.id.native_banner_ad_view).isShown }
        assertEquals("Ad stub-local-native", main.findViewById<TextView>(R.id.primary).text.toString())
        AppRobot.run(2500)
        val first = record(Position.MAINBANNERAD)!!.adsShowTimes
        assertTrue(first > 0)
        refreshPeriod()
        val second = record(Position.MAINBANNERAD)!!.adsShowTimes
        assertTrue("banner refreshed ($first -> $second)", second > first)

        // ads switched off: no new banner
        MMKV.mmkvWithID("vpn_settings").encode("ad_can_show", false)
        refreshPeriod()
        assertEquals(second, record(Position.MAINBANNERAD)!!.adsShowTimes)
    }
}
