package com.fenledex.vpn

import android.content.Intent
import android.os.Looper
import android.view.View
import com.fenledex.vpn.ui.activity.ChooseActivity
import com.fenledex.vpn.ui.activity.ErrorActivity
import com.fenledex.vpn.utils.GlobalContent.ConnectStatus
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VpnStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/**
 * Connect errors from the home screen: cancel while connecting, a busy server, an IKEv2 config
 * without its ip, an OpenVPN config without its server (no tunnel, so the 30 s timeout), each
 * with its screen or toast and report, "retry" on ErrorActivity connecting again and "change node"
 * opening the server list.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectErrorTest {

    /** What a pick in the server list stores (stub server node [id]). */
    private fun pick(id: String) = MMKV.mmkvWithID("connection_data").run {
        encode("id", id); encode("server_id", "s-$id")
        encode("link_op", "app/v2/vpsNode/file/$id"); encode("link_wg", "app/v2/vpsNode/file/$id")
    }

    private fun status(s: ConnectStatus) = AppRobot.runUntil(what = "status $s") { App.connection_status == s }
    private fun logs(node: String, code: Int) = AppRobot.records("connectLog").filter { it["nodeId"] == node && it["status"] == "$code" }
    private fun shows(a: android.app.Activity, id: Int) = AppRobot.texts(a).contains(a.getString(id))

    @Test
    fun cancelBusyMissingFieldAndTimeoutEndInTheirErrorAndRetryConnects() {
        ShadowVpnService.setPrepareResult(null) // VPN permission granted earlier
        val main = AppRobot.startHome()
        val button = main.findViewById<View>(R.id.btn_main_connect)
        val looper = shadowOf(Looper.getMainLooper())

        // Cancel while the tunnel connects: the cancel wording, the tunnel's stop reported; retry connects.
        pick("201")
        val stops = logs("201", 2).size
        var tapped: ConnectStatus? = null
        val user = object : VpnStatus.StateListener { // taps the round button while the tunnel connects
            override fun updateState(state: String?, log: String?, res: Int, level: ConnectionStatus?, intent: Intent?) {
                if (state == "WAIT" && tapped == null) main.findViewById<View>(R.id.iv_main_connect).also { tapped = App.connection_status }.performClick()
            }
            override fun setConnectedVPN(uuid: String?) {}
        }
        VpnStatus.addStateListener(user)
        button.performClick()
        AppRobot.runUntil(what = "tap while connecting") { tapped != null }
        VpnStatus.removeStateListener(user)
        assertEquals(ConnectStatus.CONNECTING, tapped)
        val cancelled = AppRobot.followTo(main, ErrorActivity::class.java)!!
        assertTrue(shows(cancelled, R.string.string_dialog_cancel_title) && shows(cancelled, R.string.string_error_cancel))
        status(ConnectStatus.DISCONNECTED)
        AppRobot.runUntil(what = "cancel report") { logs("201", 2).size > stops }
        val connects = logs("201", 1).size
        cancelled.findViewById<View>(R.id.tv_retry_connect).performClick()
        status(ConnectStatus.CONNECTED)
        AppRobot.runUntil(what = "connect report") { logs("201", 1).size > connects }
        button.performClick()
        status(ConnectStatus.DISCONNECTED)
        AppRobot.run(1500)

        // A busy server: the error screen at once, and no second one when the 30 s are up.
        pick("301")
        shadowOf(main).clearNextStartedActivities()
        button.performClick()
        AppRobot.runUntil(what = "busy error") { AppRobot.followTo(main, ErrorActivity::class.java)?.let { shows(it, R.string.title_error) } == true }
        assertEquals(ConnectStatus.DISCONNECTED, App.connection_status)
        looper.idleFor(Duration.ofSeconds(31))
        assertNull("second error screen", AppRobot.followTo(main, ErrorActivity::class.java))

        // IKEv2 config without its ip: the busy toast and report 3 with its reason.
        main.findViewById<View>(R.id.tv_ike).performClick()
        pick("500")
        val fails = logs("500", 3).size
        button.performClick()
        AppRobot.runUntil(what = "code 3 report") { logs("500", 3).drop(fails).any { it["failureReason"] == "IKEV2_CONFIG_HAS_NULL_VALUE" } }
        assertEquals(main.getString(R.string.string_main_server_busy_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(ConnectStatus.DISCONNECTED, App.connection_status)

        // OpenVPN config without a server: no tunnel starts, and after 30 s the error screen.
        main.findViewById<View>(R.id.tv_auto).performClick()
        AppRobot.run(1200)
        shadowOf(main).clearNextStartedActivities()
        button.performClick()
        AppRobot.run(1000)
        assertEquals(ConnectStatus.CONNECTING, App.connection_status)
        looper.idleFor(Duration.ofSeconds(30))
        val timedOut = AppRobot.followTo(main, ErrorActivity::class.java)!!
        assertTrue(shows(timedOut, R.string.title_error))
        assertEquals(ConnectStatus.DISCONNECTED, App.connection_status)

        // "Change node" opens the server list in the error screen's place.
        timedOut.findViewById<View>(R.id.tv_change_node).performClick()
        assertTrue(timedOut.isFinishing)
        assertEquals(ChooseActivity::class.java.name, shadowOf(timedOut).nextStartedActivity.component?.className)
    }
}
