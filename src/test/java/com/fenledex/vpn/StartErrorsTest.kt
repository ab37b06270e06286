package com.fenledex.vpn

import android.app.Dialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.view.View
import com.fenledex.vpn.dao.MessageEvent
import com.fenledex.vpn.ui.activity.MainActivity
import com.fenledex.vpn.ui.fragment.SplashFragment
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.net.ServerSocket

/**
 * The start when things go wrong: offline, or the server down or answering nonsense, the
 * splash shows the network-error dialog (and says "config ok" to nobody), whose OK leaves the app.
 * The start's notification can be posted on the target SDK.
 */
@RunWith(RobolectricTestRunner::class)
class StartErrorsTest {

    private val configOk = ArrayList<MessageEvent>()

    @Subscribe
    fun onEvent(event: MessageEvent) {
        if (event.getBooleanMessage(SplashFragment::class.java)) configOk.add(event)
    }

    /** All HTTP of this JVM goes through a proxy on [port] (where the app's server "is"). */
    private fun serverAt(port: Int) {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        System.setProperty("http.nonProxyHosts", "")
    }

    @After
    fun serverBack() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        System.clearProperty("http.nonProxyHosts")
    }

    /** Starts the app and waits for the network-error dialog. */
    private fun startToErrorDialog(): Pair<MainActivity, Dialog> {
        EventBus.getDefault().register(this)
        val before = ShadowDialog.getLatestDialog()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var dialog: Dialog? = null
        AppRobot.runUntil(12000, "network error dialog") {
            dialog = ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing && it.findViewById<View>(R.id.tv_ok) != null }
            dialog != null
        }
        AppRobot.run(1000)
        EventBus.getDefault().unregister(this)
        return main to dialog!!
    }

    @Test
    fun offlineTheNetworkErrorDialogsOkLeavesTheApp() {
        AppRobot.device(online = false)
        val (main, dialog) = startToErrorDialog()
        // The app-info notification's PendingIntent names its mutability, as target SDK 34 requires.
        val info = main.getSystemService(NotificationManager::class.java)
        val flags = shadowOf(shadowOf(info).getNotification(10002).contentIntent).flags
        assertTrue(flags and (PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_MUTABLE) != 0)
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun serverDownOrAnsweringNonsenseShowsTheNetworkError() {
        AppRobot.device()
        serverAt(ServerSocket(0).use { it.localPort })
        startToErrorDialog()
        assertEquals(0, configOk.size)

        val nonsense = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        nonsense.createContext("/") { ex ->
            val body = "{\"status\":200,\"data\":\"x\"}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        nonsense.start()
        try {
            serverAt(nonsense.address.port)
            startToErrorDialog()
            assertEquals(0, configOk.size)
        } finally {
            nonsense.stop(0)
        }
    }
}
