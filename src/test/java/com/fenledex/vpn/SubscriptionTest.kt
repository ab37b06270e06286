/*
 * Opens the subscription screen from home and checks its three prices. Subscribing to the monthly
 * plan without a store ends in the no-store toast, and restore ends in the restore toast; both
 * leave the user a non-subscriber.
 */
package com.fenledex.vpn

import android.view.View
import android.widget.TextView
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.ui.activity.SubActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Subscription screen: plans and prices show; subscribing with the billing stand-in ends
 * unpaid and the app says so; restore finds nothing and the user stays a non-subscriber.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    @Test
    fun plansShowSubscribingEndsUnpaidAndRestoreFindsNothing() {
        val main = AppRobot.startHome()
        main.findViewById<View>(R.id.fl_sub).performClick()
        val sub = AppRobot.followTo(main, SubActivity::class.java)!!
        // Each price label must show its own plan's price.
        assertEquals("$3.99", sub.findViewById<TextView>(R.id.tv_week_price).text.toString())
        assertEquals("$4.99", sub.findViewById<TextView>(R.id.tv_month_price).text.toString())
        assertEquals("$29.99", sub.findViewById<TextView>(R.id.tv_year_price).text.toString())

        sub.findViewById<View>(R.id.rl_month).performClick()
        // A plan is picked before subscribing, so the tap has a plan to buy.
        sub.findViewById<View>(R.id.btn_sub).performClick()
        AppRobot.run(500)
        // With no store to buy from, the subscribe tap ends in the no-store toast.
        assertEquals(sub.getString(R.string.string_sub_error_no_gp), ShadowToast.getTextOfLatestToast())
        assertFalse(AdsCacheData.subUser)

        // Restore finds nothing: its toast shows, and the subscriber flag stays false.
        sub.findViewById<View>(R.id.tv_restore).performClick()
        AppRobot.run(500)
        assertEquals(sub.getString(R.string.string_main_restore_text), ShadowToast.getTextOfLatestToast())
        assertFalse("still a non-subscriber", AdsCacheData.subUser)
    }
}
