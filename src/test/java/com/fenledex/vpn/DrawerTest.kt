/*
 * Drives the home screen's side menu through every item in one session, checking each item's
 * result: the screen or intent it starts, the toasts it shows, the values it stores and the
 * restarts it causes. The helper item opens the menu, taps an item and returns the first started
 * intent that is not an ad. The helper open also checks that intent's target class and builds that
 * screen. The helper restarted swaps the old home screen for the one a language change starts. The
 * steps share one home screen, so their order matters; the language step replaces that home screen
 * with a new one, which the night-mode step then uses.
 */
package com.fenledex.vpn

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.ui.activity.AboutActivity
import com.fenledex.vpn.ui.activity.FeedBackActivity
import com.fenledex.vpn.ui.activity.LanguageActivity
import com.fenledex.vpn.ui.activity.MainActivity
import com.fenledex.vpn.ui.activity.SettingsActivity
import com.fenledex.vpn.ui.activity.SubActivity
import com.fenledex.vpn.ui.activity.WebActivity
import com.fenledex.vpn.ui.fragment.HomeFragment
import com.fenledex.vpn.utils.Utils
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The home screen's drawer and the screens it opens: each item opens its screen or
 * does what its handler says; feedback reaches the server, language and night mode restart the app in
 * the chosen language / theme, settings store the auto-connect switch, restore finds nothing.
 */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    /** Taps a drawer item and returns what the app started (ads left aside). */
    private fun item(main: Activity, id: Int): Intent {
        // The menu must be opened first so the item's view can take the click.
        main.findViewById<View>(R.id.iv_main_menu).performClick()
        main.findViewById<View>(id).performClick()
        // Lets the tap's follow-up work happen before the started intents are read.
        AppRobot.run(300)
        while (true) {
            // Each read removes the intent from the started queue; running out of intents fails
            // the job.
            val intent = shadowOf(main).nextStartedActivity ?: throw AssertionError("nothing started")
            // An intent with no component, such as a chooser or a store link, is returned, because
            // null is not true; a class name containing "Ad" is skipped and the loop reads the
            // next intent.
            if (intent.component?.className?.contains("Ad") != true) return intent
        }
    }

    /**
     * Returns the screen the item started, after checking it is an instance of the expected class,
     * so the job can work with that screen.
     */
    private fun <T : Activity> open(main: Activity, id: Int, cls: Class<T>): T {
        val intent = item(main, id)
        assertEquals(cls.name, intent.component?.className)
        // The screen is built from the item's own intent, so its extras reach it; setup brings it
        // to the resumed state.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The app restarted by [from]: the old home screen [old] goes away, a new one comes up. */
    private fun restarted(from: Activity, old: ActivityController<MainActivity>): ActivityController<MainActivity> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // The old home screen is torn down before the new one is built, so only one home screen is
        // alive.
        old.pause().stop().destroy()
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = home.get()
        // The home fragment lives inside the first fragment's child fragments; it counts only once
        // its view exists.
        AppRobot.runUntil(what = "home screen") {
            main.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments
                ?.any { it is HomeFragment && it.view != null } == true
        }
        AppRobot.run(500)
        return home
    }

    @Test
    fun everyDrawerItemDoesItsJob() {
        val home = AppRobot.startHomeController()
        val main = home.get()
        val app = main.application
        // The free-user start is what makes the head view open the subscription screen and makes
        // the restore check at the end meaningful.
        assertFalse(AdsCacheData.subUser)
        open(main, R.id.cl_head_view, SubActivity::class.java)

        val feedback = open(main, R.id.ll_feedback, FeedBackActivity::class.java)
        feedback.findViewById<View>(R.id.btn_feedback_send).performClick()
        // An empty message is refused with a toast and the screen stays open, so the same screen
        // is reused for the real send.
        assertEquals(app.getString(R.string.string_feedback_empty), ShadowToast.getTextOfLatestToast())
        // The time suffix makes the text unique, so a count of exactly one proves this send made
        // exactly one record.
        val message = "j4 drawer feedback " + System.nanoTime()
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText(message)
        feedback.findViewById<View>(R.id.btn_feedback_send).performClick()
        AppRobot.runUntil(what = "feedback sent") { feedback.isFinishing }
        assertEquals(1, AppRobot.records("feedback").count { it["content"] == message })

        // A device with the Play Store.
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName)).setPackage("com.android.vending")
        // Without a registered store handler the rate item would have no store app to target; only
        // the data of the resulting intent is compared.
        shadowOf(app.packageManager).addResolveInfoForIntent(store,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } })
        assertEquals(store.data, item(main, R.id.ll_rate).data)

        val share = item(main, R.id.ll_share)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Reads the wrapped intent with the untyped getParcelableExtra, which newer platform
        // levels mark deprecated.
        @Suppress("DEPRECATION")
        assertEquals(app.getString(R.string.string_main_share_text),
            (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))

        val privacy = open(main, R.id.ll_privacy, WebActivity::class.java)
        assertEquals("https://docs.example/doc/android/app/en/PrivacyPolicy.html",
            shadowOf(privacy.findViewById<WebView>(R.id.wv_web)).lastLoadedUrl)
        // Only the extra is checked here, so no web screen is built for help.
        assertEquals("https://docs.example/doc/android/app/en/Help.html", item(main, R.id.ll_help).getStringExtra("intent_url"))

        val about = open(main, R.id.ll_about, AboutActivity::class.java)
        // The version line must show the name and code formatted into the about string.
        assertTrue(AppRobot.texts(about).contains(
            app.getString(R.string.string_about_version, Utils.getVersionName(app), Utils.getVersionCode(app))))

        val settings = open(main, R.id.ll_setting, SettingsActivity::class.java)
        // The first tap turns auto-connect on; a default of false makes a missing key fail the
        // check.
        settings.findViewById<View>(R.id.sw_auto_connect).performClick()
        assertTrue(MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE).decodeBool("allow_auto_connect", false))
        // The second tap turns it off; the default of true here likewise makes a missing key fail.
        settings.findViewById<View>(R.id.sw_auto_connect).performClick()
        assertFalse(MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE).decodeBool("allow_auto_connect", true))

        // Restore starts no screen, so it is tapped directly instead of through item, and only its
        // toast and the subscriber flag are checked.
        main.findViewById<View>(R.id.iv_main_menu).performClick()
        main.findViewById<View>(R.id.ll_restore).performClick()
        AppRobot.run(500)
        assertEquals(app.getString(R.string.string_main_restore_text), ShadowToast.getTextOfLatestToast())
        assertFalse("restore found nothing: no subscriber", AdsCacheData.subUser)

        // Language: Spanish; the app restarts and shows node names and page addresses in it.
        val language = open(main, R.id.ll_language, LanguageActivity::class.java)
        val languages = language.findViewById<ListView>(R.id.lv_language)
        // Fails with an exception if no row reads exactly "español".
        val spanish = (0 until languages.count).first { languages.getItemAtPosition(it) == "español" }
        languages.performItemClick(languages.getChildAt(spanish), spanish, 0)
        // Reads the restart intent from the language screen and replaces the first home screen;
        // from here on, spanishHome is the live one.
        val spanishHome = restarted(language, home)
        val spanishMain = spanishHome.get()
        assertEquals("Nueva York", spanishMain.findViewById<TextView>(R.id.tv_city).text.toString())
        // The help address must now carry the Spanish path, read through the same helper on the
        // new home screen.
        assertEquals("https://docs.example/doc/android/app/es/Help.html", item(spanishMain, R.id.ll_help).getStringExtra("intent_url"))

        // Night mode: the home screen's dark-mode control restarts the app in the dark theme.
        spanishMain.findViewById<View>(R.id.iv_main_dark).performClick()
        // Dark mode stores its choice before restarting; the default 1 makes a missing key fail,
        // and the stored value must be 2.
        assertEquals(2, MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE).decodeInt("dark_mode", 1))
        // The restart is read straight from the Spanish home screen; the Spanish home screen is
        // not destroyed here.
        val intent = shadowOf(spanishMain).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        val dark = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Only the night bits of uiMode are compared, so other mode bits do not matter.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, dark.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }
}
