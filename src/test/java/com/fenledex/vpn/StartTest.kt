/*
 * Walks a new user from launch to the home screen: splash, then the privacy screen, agreement,
 * then home with a city shown and an install record. Each screen's texts are printed as it is
 * reached, and the home screen is saved as a PNG.
 */
package com.fenledex.vpn

import android.app.Activity
import com.fenledex.vpn.ui.activity.MainActivity
import com.fenledex.vpn.ui.activity.PrivacyActivity
import com.fenledex.vpn.ui.fragment.HomeFragment
import androidx.fragment.app.FragmentActivity
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: App, then the launcher MainActivity, splash, first-run privacy, home screen.
 * It prints each screen it reaches with its texts and saves a PNG of the last one
 * (target/screens/start.png); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    /**
     * Prints all texts of the screen on one line, joined by vertical bars.
     */
    private fun show(activity: Activity, name: String) {
        println("SCREEN $name: " + AppRobot.texts(activity).joinToString(" | "))
    }

    /**
     * Returns null until a home fragment with a view exists inside the first fragment's children.
     */
    private fun home(main: FragmentActivity) =
        main.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments
            ?.firstOrNull { it is HomeFragment && it.view != null } as HomeFragment?

    @Test
    fun newUserAgreesAndReachesHomeWithTheChosenCity() {
        AppRobot.device()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        show(main, "splash")
        var privacy: Activity? = null
        // Keeps the first screen the splash starts, so the next line can check its type.
        AppRobot.runUntil(what = "privacy screen") { AppRobot.follow(main)?.also { privacy = it } != null }
        assertTrue(privacy is PrivacyActivity)
        show(privacy!!, "privacy")
        privacy!!.findViewById<android.view.View>(R.id.btn_privacy_agree).performClick()
        AppRobot.runUntil(what = "home screen") { home(main) != null }
        AppRobot.run(1000)
        show(main, "home")
        val city = main.findViewById<TextView>(R.id.tv_city).text.toString()
        assertTrue("city shown: $city", city.isNotBlank())
        // Agreeing must also have uploaded an install record.
        assertTrue("install uploaded", AppRobot.records("install").isNotEmpty())
        // Native graphics mode is what lets the home screen be drawn into the PNG.
        AppRobot.png(main, File("target/screens/start.png"))
    }
}
