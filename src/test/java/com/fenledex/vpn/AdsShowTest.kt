package com.fenledex.vpn

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.fenledex.vpn.dao.AdsFailedInfo
import com.fenledex.vpn.dao.MessageEvent
import com.fenledex.vpn.dao.PositionAdsInfo
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition
import com.fenledex.vpn.data.AdsCacheData.Position
import com.fenledex.vpn.data.AdsList
import com.fenledex.vpn.data.AdsMemoryCache
import com.fenledex.vpn.ui.activity.ConnectReportsActivity
import com.fenledex.vpn.ui.activity.ErrorActivity
import com.fenledex.vpn.ui.activity.LocalsActivity
import com.fenledex.vpn.ui.fragment.SplashFragment
import com.fenledex.vpn.ui.fragment.HomeFragment
import com.google.android.gms.ads.InterstitialAd
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The interstitials at their moments (return from "my location"; connect and disconnect through
 * HomeModel.showAd as HomeFragment calls it), each slot reloading after a show; the natives of the location, report
 * and error screens; clicks and the per-placement click cap; the interstitial failure count.
 */
@RunWith(RobolectricTestRunner::class)
class AdsShowTest {
    companion object {
        /** The app fetches its config as it is created, so the server must run before. */
        @JvmStatic @BeforeClass fun server() = AppRobot.ensureServer()
    }

    private fun shows(position: Position) = JSON.parseObject(MMKV.mmkvWithID("p_admob_ads_settings")
        .decodeString(position.name), PositionAdsInfo::class.java).adsShowTimes

    private fun ready(slot: AdCachePosition): InterstitialAd? =
        AdsMemoryCache.get(slot)?.mMyInterstitialAd?.takeIf { it.isFinish }?.adMobInterstitialAd

    /** Starts the activity of class [cls] the app asked for, keeping its controller. */
    private fun <T : Activity> open(from: Activity, cls: Class<T>) =
        generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == cls.name }
            .let { Robolectric.buildActivity(cls, it).setup() }

    /** Waits for the screen's native ad and returns its call-to-action button. */
    private fun nativeButton(activity: Activity): TextView {
        AppRobot.runUntil(what = "native ad on ${activity.javaClass.simpleName}") {
            activity.findViewById<View>(com.network.tools.fast.vpn.R.id.b9)?.isShown == true
        }
        fun find(v: View): TextView? = if (v is TextView && v.text == "Open") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.findViewById(com.network.tools.fast.vpn.R.id.b9))!!
    }

    @Test
    fun interstitialsShowAtTheirMomentsAndSlotsReload() {
        val main = AppRobot.startHome()
        AppRobot.runUntil(what = "interstitial ready") { ready(AdCachePosition.INTERSTITIAL4DC) != null }

        // an event that is no "back" (the splash's config-ready) shows no back ad
        EventBus.getDefault().post(MessageEvent(true, SplashFragment::class.java))
        AppRobot.run(500)
        assertEquals(0, shows(Position.BACKAD))

        // "my location": its native with the config's button style (1: text width); back: the back ad
        main.findViewById<View>(R.id.iv_main_local).performClick()
        var locals = open(main, LocalsActivity::class.java)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, nativeButton(locals.get()).layoutParams.width)
        val backAd = ready(AdCachePosition.INTERSTITIAL4DC)!!
        locals.pause().stop().destroy()
        AppRobot.run(500)
        assertEquals("back ad shown, counted once", 1, shows(Position.BACKAD))
        AppRobot.runUntil(what = "slot reloaded") { ready(AdCachePosition.INTERSTITIAL4DC) != null }
        assertNotSame(backAd, ready(AdCachePosition.INTERSTITIAL4DC))

        // clicks are counted; at the placement's click cap (5) the back ad no longer shows
        repeat(5) { backAd.adListener.onAdClicked() }
        assertEquals(5, MMKV.mmkvWithID("vpn_settings").decodeInt("ad_click_times"))
        val backShows = shows(Position.BACKAD)
        main.findViewById<View>(R.id.iv_main_local).performClick()
        locals = open(main, LocalsActivity::class.java)
        locals.pause().stop().destroy()
        AppRobot.run(500)
        assertEquals(backShows, shows(Position.BACKAD))

        // connect and disconnect, at HomeFragment's moments (the connect flow itself is another
        // job): the connect ad from the slot loaded while disconnected, and the report screen's native
        val home = main.supportFragmentManager.fragments.first().childFragmentManager.fragments
            .first { it is HomeFragment } as HomeFragment
        home.homeModel.showAd(home, Position.CONNECTAD, true)
        AppRobot.run(500)
        assertTrue("connect ad shown", shows(Position.CONNECTAD) > 0)
        val report = Robolectric.buildActivity(ConnectReportsActivity::class.java).setup()
        nativeButton(report.get())
        report.pause().stop().destroy()
        AppRobot.runUntil(what = "slot reloaded") { ready(AdCachePosition.INTERSTITIAL4DC) != null }
        home.homeModel.showAd(home, Position.DISCONNECTAD, false)
        AppRobot.run(500)
        assertTrue("disconnect ad shown", shows(Position.DISCONNECTAD) > 0)

        // the error screen's native
        val error = Robolectric.buildActivity(ErrorActivity::class.java).setup()
        nativeButton(error.get())
        error.pause().stop().destroy()

        // a failed interstitial load is counted (yesterday's failures no longer) and frees its slot
        AppRobot.runUntil(what = "interstitial ready") { ready(AdCachePosition.INTERSTITIAL4DC) != null }
        MMKV.mmkvWithID("p_failde_ads_info").encode("INTERSTITIAL4DC", JSON.toJSONString(AdsFailedInfo().apply {
            interstitialAdFailedTimes = 3; timeFlag = System.currentTimeMillis() - 86_400_000L }))
        ready(AdCachePosition.INTERSTITIAL4DC)!!.adListener.onAdFailedToLoad(3)
        AppRobot.run(200)
        val failed = JSON.parseObject(MMKV.mmkvWithID("p_failde_ads_info").decodeString("INTERSTITIAL4DC"), AdsFailedInfo::class.java)
        assertEquals(1, failed.interstitialAdFailedTimes)
        assertTrue(!AdsMemoryCache.wasExist(AdCachePosition.INTERSTITIAL4DC))

        // a banner unit that fails frees its slot, so the next load starts afresh
        val banner = AdsList.getInstance().adBannerAdsListAdMob[0]
        banner.adsId = ""
        home.homeModel.loadBannerAd()
        AppRobot.run(300)
        assertTrue(!AdsMemoryCache.wasExist(AdCachePosition.BANNER4NORMAL))
        banner.adsId = "stub-main-banner"
        home.homeModel.loadBannerAd()
        AppRobot.runUntil(what = "banner loaded") { AdsMemoryCache.get(AdCachePosition.BANNER4NORMAL)?.myBannerAd?.isFinish == true }
    }
}
