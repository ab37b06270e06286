/*
 * Drives two home-screen flows under Robolectric: a stored auto-connect setting that connects as
 * the app starts, and the location screen, whose country changes once a node is connected. Each
 * test keeps the MainActivity it starts in main, so the @After hook can tap the connect button
 * when a test leaves the app connected. The MMKV values are written before or after startHome,
 * depending on whether the app must read them at startup or at the tap.
 */
package com.fenledex.vpn

import android.view.View
import android.widget.TextView
import com.fenledex.vpn.ui.activity.LocalsActivity
import com.fenledex.vpn.utils.GlobalContent.ConnectStatus
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowVpnService

/**
 * The rest of connecting from the home screen: auto-connect at start, and "my location".
 */
@RunWith(RobolectricTestRunner::class)
class ConnectMoreTest {
    private lateinit var main: android.app.Activity

    @Before
    fun granted() = ShadowVpnService.setPrepareResult(null) // VPN permission granted earlier

    /** The tunnel stand-in is process-wide: each test ends disconnected. */
    @After
    fun disconnect() {
        // Returning early unless CONNECTED keeps the hook from touching main when nothing is
        // connected.
        if (App.connection_status != ConnectStatus.CONNECTED) return
        // A 1.2 s pause before the tap, as ConnectTest also leaves before tapping the connect
        // button a second time.
        AppRobot.run(1200)
        main.findViewById<View>(R.id.btn_main_connect).performClick()
        status(ConnectStatus.DISCONNECTED)
        AppRobot.run(500)
    }

    private fun status(s: ConnectStatus) = AppRobot.runUntil(what = "status $s") { App.connection_status == s }
    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun autoConnectSettingConnectsAtStart() {
        MMKV.mmkvWithID("vpn_settings").encode("allow_auto_connect", true)
        main = AppRobot.startHome()
        status(ConnectStatus.CONNECTED)
        assertEquals("Disconnect", text(main, R.id.btn_main_connect))

        // disconnected by hand: the home screen rebuilt on the way back from the speed test stays so
        disconnect()
        // The test's own disconnect() leaves the status DISCONNECTED, so the @After call then
        // returns at once.
        main.findViewById<View>(R.id.iv_main_menu).performClick()
        main.findViewById<View>(R.id.ll_speed_test).performClick()
        AppRobot.run(1000)
        main.findViewById<View>(R.id.iv_back).performClick()
        AppRobot.run(3000)
        assertEquals(ConnectStatus.DISCONNECTED, App.connection_status)
    }

    @Test
    fun myLocationShowsTheGeoIpAnswerForTheVpnNodeWhenConnectedAndRefreshAsksAgain() {
        main = AppRobot.startHome()
        // Written after startup, so only the later connect tap and the location screen read this
        // node.
        MMKV.mmkvWithID("connection_data").run {
            encode("id", "201"); encode("link_op", "app/v2/vpsNode/file/201"); encode("link_wg", "app/v2/vpsNode/file/201")
        }
        main.findViewById<View>(R.id.iv_main_local).performClick()
        val local = AppRobot.followTo(main, LocalsActivity::class.java)!!
        // Before any tunnel, the stub server answers with this device's location.
        AppRobot.runUntil(what = "this device's location") { text(local, R.id.tv_country) == "Local network" }
        main.findViewById<View>(R.id.btn_main_connect).performClick()
        status(ConnectStatus.CONNECTED)
        local.findViewById<View>(R.id.iv_refresh).performClick()
        AppRobot.runUntil(what = "the VPN node's location") { text(local, R.id.tv_country) == "Germany" }
        // The expected values and the view ids line up one to one; the ip field shows the node's
        // stored server_name.
        assertEquals(listOf(MMKV.mmkvWithID("connection_data").decodeString("server_name"), "Hesse", "Frankfurt", "50.1109", "8.6821"),
            listOf(R.id.tv_ip, R.id.tv_region, com.network.tools.fast.vpn.R.id.ra, R.id.tv_latitude, R.id.tv_longitude).map { text(local, it) })
    }
}
