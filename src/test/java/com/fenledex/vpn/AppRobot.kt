package com.fenledex.vpn

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.alibaba.fastjson.JSON
import de.blinkt.openvpn.core.OpenVPNService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.strongswan.android.logic.VpnStateService
import stubserver.StubServer
import java.io.File
import java.net.Socket
import java.net.URL

/**
 * Test helper: runs the app as Android would under Robolectric, against the stub server on this
 * machine, and follows the activities it starts.
 */
object AppRobot {
    private var server: StubServer? = null

    /** The stub server on the port the build points the app at: reached if running, else started here. */
    fun ensureServer() {
        if (System.getenv("APP_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        val port = URL(BuildConfig.API_URL).port
        val running = try { Socket("localhost", port).close(); true } catch (e: Exception) { false }
        if (!running && server == null) server = StubServer.start(port)
    }

    /** What the stub server recorded of one kind (install, sub, connectLog, feedback, ...). */
    fun records(kind: String): List<Map<String, Any?>> {
        val json = JSON.parseObject(URL(BuildConfig.API_URL + "stub/records").readText())
        @Suppress("UNCHECKED_CAST")
        return json.getJSONObject("data").getJSONArray(kind).map { it as Map<String, Any?> }
    }

    /** The device: the stub server, its networks (typed, as a device reports them) and the VPN engines' services. */
    fun device(online: Boolean = true) {
        ensureServer()
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        for (info in cm.allNetworkInfo) {
            NetworkInfo::class.java.getDeclaredField("mTypeName").apply { isAccessible = true }
                .set(info, if (info.type == ConnectivityManager.TYPE_WIFI) "WIFI" else "MOBILE")
            if (!online) shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED)
        }
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789")
        // Android binds the engines' services; Robolectric hands the bound services to the app.
        val op = Robolectric.buildService(OpenVPNService::class.java).create().get()
        val sw = Robolectric.buildService(VpnStateService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, OpenVPNService::class.java),
            op.onBind(Intent(app, OpenVPNService::class.java).setAction(OpenVPNService.START_SERVICE)))
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnStateService::class.java), sw.onBind(Intent(app, VpnStateService::class.java)))
    }

    /** Lets the main looper and the network threads run for about [ms] of clock time. */
    fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Runs until [done] holds, or fails after [ms]. */
    fun runUntil(ms: Long = 15000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            run(50)
        }
    }

    /** Starts the activity the app asked for last, as Android would, or returns null. */
    fun follow(from: Activity): Activity? {
        val intent = shadowOf(from).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The texts a person sees on the activity's screen. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Saves a PNG of what the activity shows. */
    fun png(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    /** Starts the app as a person does (launcher, "Agree" on the first run) and returns MainActivity on the home screen. */
    fun startHome(): androidx.fragment.app.FragmentActivity = startHomeController().get()

    /** Starts the first activity of class [cls] the app asked for (dropping others, e.g. ads), or returns null. */
    fun <T : Activity> followTo(from: Activity, cls: Class<T>): T? {
        while (true) {
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.component?.className == cls.name) return Robolectric.buildActivity(cls, intent).setup().get()
        }
    }

    /** Like startHome, but hands back the activity's controller (to pause, resume or destroy it as Android would). */
    fun startHomeController(): org.robolectric.android.controller.ActivityController<com.fenledex.vpn.ui.activity.MainActivity> {
        device()
        val home = Robolectric.buildActivity(com.fenledex.vpn.ui.activity.MainActivity::class.java).setup()
        runUntil(what = "home screen") {
            followTo(home.get(), com.fenledex.vpn.ui.activity.PrivacyActivity::class.java)
                ?.findViewById<View>(R.id.btn_privacy_agree)?.performClick()
            home.get().supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments
                ?.any { it is com.fenledex.vpn.ui.fragment.HomeFragment && it.view != null } == true
        }
        run(1000)
        return home
    }
}
