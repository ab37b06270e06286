/*
 * Drives connect and disconnect through the home screen's buttons, then checks the resulting App
 * state, the views, the notification and the stub server's connectLog records. Each test starts
 * with startHome, which resets App's static connection fields and, once the app is up, makes VPN
 * preparation succeed. started() moves every intent MainActivity launched into a per-test buffer
 * and takes out only the first one that matches, so unrelated launches stay available for later
 * calls. throughServerList destroys the home fragment's view and can bring it back, so tests can
 * check behaviour that must survive a rebuilt view.
 */
package com.fenledex.vpn

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.fenledex.vpn.ui.activity.ChooseActivity
import com.fenledex.vpn.ui.activity.ConnectReportsActivity
import com.fenledex.vpn.ui.fragment.HomeFragment
import com.fenledex.vpn.utils.GlobalContent.ConnectStatus
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration
import org.strongswan.android.ui.VpnProfileControlActivity

/**
 * Connecting and disconnecting from the home screen, through the VPN stand-ins and the stub server:
 * OpenVPN (with the VPN consent), IKEv2, the disconnect with its report screen and the timer, and
 * the home screen's view being rebuilt (the server list in front of it) during a connection, and
 * another server picked while connected.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    /**
     * The action of the intent that ShadowVpnService.setPrepareResult hands back; started(CONSENT)
     * finds it by action, and receiveResult answers it.
     */
    private val CONSENT = "android.net.vpn.CONSENT"
    private lateinit var main: FragmentActivity
    /**
     * Intents drained from the shadow but not yet claimed; each test gets a fresh instance.
     */
    private val started = ArrayList<Intent>()

    /**
     * Counts a HomeFragment only while its view exists, so this is null whenever the server list
     * has replaced it.
     */
    private fun home() = main.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments
        ?.firstOrNull { it is HomeFragment && it.view != null } as HomeFragment?

    /** The home screen, on a device where the VPN consent was given before (unless a test asks again). */
    private fun startHome() {
        App.connection_status = ConnectStatus.DISCONNECTED // a fresh process: no tunnel left from an earlier test
        App.vpnProcessIsStart = false
        main = AppRobot.startHome()
        // Set after startHome, so a test that wants the consent screen must call setPrepareResult
        // afterwards.
        ShadowVpnService.setPrepareResult(null)
    }

    /**
     * The 300 ms run lets the work the click posts finish before the next assertion reads the
     * views.
     */
    private fun tap(id: Int) = main.findViewById<View>(id).performClick().also { AppRobot.run(300) }
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    /**
     * The records hold status as strings, so the int is converted first; the tests read 1 as
     * connect reports and 2 as disconnect reports.
     */
    private fun connectLogs(status: Int) = AppRobot.records("connectLog").filter { it["status"] == status.toString() }

    /** The next activity the app started of this class or action (others, e.g. ads, are set aside). */
    private fun started(name: String): Intent {
        var found: Intent? = null
        AppRobot.runUntil(what = name) {
            // Drains every pending intent, not only the next one, so a match can sit behind
            // launches of other activities.
            while (true) started.add(shadowOf(main).nextStartedActivity ?: break)
            found = started.firstOrNull { it.component?.className == name || it.action == name }
            // Removing the match makes a second call with the same name wait for a new launch.
            found?.let { started.remove(it) } != null
        }
        // Non-null here, because runUntil returns only once the lambda saw a match and throws
        // otherwise.
        return found!!
    }

    private fun connected(what: String) {
        // Checks the button text as well as the status, since the status can change before the
        // view is updated.
        AppRobot.runUntil(what = what) { App.connection_status == ConnectStatus.CONNECTED && text(R.id.btn_main_connect) == "Disconnect" }
    }

    /** Opens the server list from the drawer's speed test (the home view is destroyed), then comes back. */
    private fun throughServerList(back: Boolean = true) {
        tap(R.id.ll_speed_test)
        // home() turning null shows that the fragment's view was destroyed.
        AppRobot.runUntil(what = "server list") { home() == null }
        AppRobot.run(1000)
        if (back) {
            (main.supportFragmentManager.fragments.first() as NavHostFragment).navController.popBackStack()
            // The popped back stack recreates the home view, which home() sees again once it is
            // attached.
            AppRobot.runUntil(what = "home again") { home() != null }
            AppRobot.run(500)
        }
    }

    @Test
    fun openVpnAsksConsentOnceRefusedResetsThenConnectsWithTheChosenProtocol() {
        startHome()
        tap(R.id.tv_udp1)
        // tv_udp1 stores proxy_type 1.
        assertEquals(1, MMKV.mmkvWithID("vpn_settings").decodeInt("proxy_type", 0))
        val before = connectLogs(1).size
        ShadowVpnService.setPrepareResult(Intent(CONSENT))
        tap(R.id.btn_main_connect)
        assertEquals("Connecting…", text(R.id.btn_main_connect))
        // Refusing consent must put the app back to DISCONNECTED with the "Connect" label.
        shadowOf(main).receiveResult(started(CONSENT), Activity.RESULT_CANCELED, null)
        AppRobot.run(500)
        assertEquals(ConnectStatus.DISCONNECTED, App.connection_status)
        assertEquals("Connect", text(R.id.btn_main_connect))

        AppRobot.run(1200)
        tap(R.id.btn_main_connect)
        val consent = started(CONSENT)
        // Consent is answered only after the view is rebuilt, so the result arrives while a new
        // home view is showing.
        throughServerList() // the home view is rebuilt while connecting
        // Permission is granted before the OK, so any later preparation check finds the VPN
        // already allowed.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null)
        connected("OpenVPN connected")
        assertEquals("Connected", text(R.id.tv_message))
        val city = text(R.id.tv_city)
        val note = shadowOf(main.getSystemService(NotificationManager::class.java)).getNotification(10001)
        // The ongoing notification (id 10001) carries the connected city as its text.
        assertEquals(city, note.extras.getString("android.text"))
        AppRobot.runUntil(what = "connect report") { connectLogs(1).size > before }
        // The newest connect record carries agreement "1" for this OpenVPN connection.
        assertEquals("1", connectLogs(1).last()["agreement"])
        tap(R.id.tv_tcp)
        // Tapping tv_tcp while connected leaves the stored proxy_type at 1.
        assertEquals(1, MMKV.mmkvWithID("vpn_settings").decodeInt("proxy_type", 0))
        // the 30 s connect deadline of the first view must not stop the good connection
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // Still CONNECTED 31 s later, so the timeout set by the destroyed view has no effect.
        assertEquals(ConnectStatus.CONNECTED, App.connection_status)
    }

    @Test
    fun ikev2ConnectsThroughStrongSwanAndReportsOnceAfterTheViewWasRebuilt() {
        startHome()
        throughServerList()
        tap(R.id.tv_ike)
        // tv_ike sets App.agreement to 4, which connect records carry as "4".
        assertEquals(4, App.agreement)
        val before = connectLogs(1).filter { it["agreement"] == "4" }.size
        tap(R.id.btn_main_connect)
        // The app launches strongSwan's VpnProfileControlActivity; building it from that intent
        // runs it as Android would.
        Robolectric.buildActivity(VpnProfileControlActivity::class.java, started(VpnProfileControlActivity::class.java.name)).setup()
        connected("IKEv2 connected")
        AppRobot.run(2000)
        // Exactly one more record: a rebuilt view must not report the connect twice.
        assertEquals(before + 1, connectLogs(1).filter { it["agreement"] == "4" }.size)
    }

    @Test
    fun disconnectShowsTheReportWithCityTimeAndTrafficAndSendsIt() {
        startHome()
        tap(R.id.btn_main_connect)
        connected("connected")
        // Claims the report screen's launch at connect, so the started() call after the disconnect
        // finds the new one.
        started(ConnectReportsActivity::class.java.name) // the report screen opened at connect
        AppRobot.run(3000)
        val time = text(R.id.tv_connect_time)
        // After about 3 s the timer reads, for example, "00:00:03": the format holds and it is no
        // longer zero.
        assertTrue(time, time.matches(Regex("00:00:\\d\\d")) && time != "00:00:00")
        val before = connectLogs(2).size
        tap(R.id.btn_main_connect)
        AppRobot.runUntil(what = "disconnected") { App.connection_status == ConnectStatus.DISCONNECTED && text(R.id.btn_main_connect) == "Connect" }
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_connect_time).visibility)
        val report = Robolectric.buildActivity(ConnectReportsActivity::class.java, started(ConnectReportsActivity::class.java.name)).setup().get()
        fun shown(id: Int) = report.findViewById<TextView>(id).text.toString()
        assertEquals(text(R.id.tv_city), shown(R.id.tv_connect_service))
        assertEquals(MMKV.mmkvWithID("connection_data").decodeString("image").lowercase(), report.findViewById<View>(R.id.iv_flag).tag)
        // A plain string comparison works, since both values use the same fixed-width hh:mm:ss
        // form.
        assertTrue(shown(R.id.tv_connect_duration), shown(R.id.tv_connect_duration) >= time)
        assertTrue("traffic", shown(R.id.tv_connect_upload).isNotEmpty() && shown(R.id.tv_connect_download).isNotEmpty())
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.cl_rate).visibility)
        AppRobot.runUntil(what = "disconnect report") { connectLogs(2).size > before }
        // The disconnect record sends the same duration the report screen shows.
        assertEquals(shown(R.id.tv_connect_duration), connectLogs(2).last()["connectTime"])
    }

    @Test
    fun stopFromTheServerListWhileConnectedLeavesAHomeScreenThatShowsIt() {
        startHome()
        tap(R.id.btn_main_connect)
        connected("connected")
        throughServerList(back = false)
        main.findViewById<View>(R.id.iv_choose_speed).performClick()
        // Confirms the dialog that iv_choose_speed opens on the server list, which stops the
        // tunnel.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        AppRobot.runUntil(what = "stopped") { App.connection_status == ConnectStatus.DISCONNECTED }
        AppRobot.run(1500)
        (main.supportFragmentManager.fragments.first() as NavHostFragment).navController.popBackStack()
        AppRobot.runUntil(what = "home again") { home() != null }
        // The recreated home view must read the current status and not the state it had before.
        assertEquals("Connect", text(R.id.btn_main_connect))
    }

    @Test
    fun pickingAnotherServerWhileConnectedTearsTheTunnelDown() {
        startHome()
        tap(R.id.btn_main_connect)
        connected("connected")
        // Answers the report screen's launch at connect, as a press of back would.
        shadowOf(main).receiveResult(started(ConnectReportsActivity::class.java.name), Activity.RESULT_CANCELED, null) // back from the report
        tap(R.id.rl_main_choice)
        val choose = started(ChooseActivity::class.java.name)
        MMKV.mmkvWithID("connection_data").run { encode("id", "201"); encode("city", "Frankfurt") } // the pick
        // The pick is written to connection_data first, because this result carries no data.
        shadowOf(main).receiveResult(choose, 274, null)
        AppRobot.runUntil(what = "stopped, the pick shown") {
            // All three conditions must hold together: the tunnel is down and the view shows the
            // new city.
            App.connection_status == ConnectStatus.DISCONNECTED && text(R.id.btn_main_connect) == "Connect" && text(R.id.tv_city) == "Frankfurt"
        }
    }
}
