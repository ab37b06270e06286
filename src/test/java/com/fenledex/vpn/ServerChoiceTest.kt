package com.fenledex.vpn

import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.fenledex.vpn.dao.ServerInfo
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.ui.activity.ChooseActivity
import com.fenledex.vpn.ui.activity.MainActivity
import com.fenledex.vpn.ui.activity.PrivacyActivity
import com.fenledex.vpn.ui.activity.SubActivity
import com.fenledex.vpn.ui.fragment.ChooseFragment
import com.fenledex.vpn.ui.fragment.HomeFragment
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Server choice (ChooseActivity): the home screen's location row opens the list,
 * which shows the server's groups and nodes, times them and sorts them by latency; a VIP node opens
 * the subscription screen; a pick is stored and shown, and kept at the next start (returning user,
 * no privacy screen), whose drawer "speed test" runs the test on open. The home screen times every
 * node of a long list.
 */
@RunWith(RobolectricTestRunner::class)
class ServerChoiceTest {

    private fun visible(main: FragmentActivity, cls: Class<*>) =
        main.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments
            ?.firstOrNull { cls.isInstance(it) && it.view != null }

    /** Taps the row of group [g] (child [c] when given) of the list, as a finger does. */
    private fun tap(list: ExpandableListView, g: Int, c: Int = -1) {
        val packed = if (c < 0) ExpandableListView.getPackedPositionForGroup(g)
        else ExpandableListView.getPackedPositionForChild(g, c)
        val flat = list.getFlatListPosition(packed)
        list.performItemClick(list.getChildAt(flat - list.firstVisiblePosition), flat, 0)
    }

    @Test
    fun locationRowListsTimesSortsAndPicksAndTheChoiceIsKeptAtTheNextStart() {
        val home = AppRobot.startHomeController()
        val main = home.get()
        // The splash's list has not arrived yet (as after its 10 s timeout): the list loads it itself.
        AdsCacheData.peersInfoList = ArrayList()
        main.findViewById<View>(R.id.rl_main_choice).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        home.pause()
        val choose = Robolectric.buildActivity(ChooseActivity::class.java, request.intent).setup().get()
        val list = choose.findViewById<ExpandableListView>(R.id.el_peers)
        AppRobot.runUntil(what = "server list") { (list.expandableListAdapter?.groupCount ?: 0) >= 3 }
        AppRobot.run(300)
        assertTrue(AppRobot.texts(choose).containsAll(listOf("United States", "Germany", "Japan")))

        choose.findViewById<View>(R.id.iv_choose_speed).performClick()
        assertEquals(View.VISIBLE, choose.findViewById<View>(R.id.cl_speed_test).visibility)
        AppRobot.runUntil(20000, "speed test") {
            choose.findViewById<View>(R.id.cl_speed_test).visibility == View.GONE && AdsCacheData.peersInfoListWithDelaySpeed != null
        }
        val newYork = AdsCacheData.peersInfoList.first { it.id == "100" }.childrenNode[0]
        assertTrue("loopback node timed: ${newYork.delay}", newYork.delay in 0..9999)
        choose.findViewById<View>(R.id.iv_choose_sort).performClick()
        AppRobot.run(300)
        val adapter = list.expandableListAdapter
        val groups = (0 until adapter.groupCount).map { adapter.getGroup(it) as ServerInfo }
        assertEquals(groups.map { it.delay }.sorted(), groups.map { it.delay })

        val kept = MMKV.mmkvWithID("connection_data").decodeString("id", "")
        val us = groups.indexOfFirst { it.id == "100" }
        list.expandGroup(us)
        AppRobot.run(300)
        tap(list, us, groups[us].childrenNode.indexOfFirst { it.isVip == 1 })
        assertNotNull("VIP node opens the subscription screen", AppRobot.followTo(choose, SubActivity::class.java))
        assertEquals(kept, MMKV.mmkvWithID("connection_data").decodeString("id", ""))

        tap(list, groups.indexOfFirst { it.id == "200" })
        assertTrue(choose.isFinishing)
        assertEquals(274, shadowOf(choose).resultCode)
        assertEquals("201", MMKV.mmkvWithID("connection_data").decodeString("id", ""))
        shadowOf(main).receiveResult(request.intent, 274, null)
        home.resume()
        AppRobot.run(500)
        assertEquals("Frankfurt", main.findViewById<TextView>(R.id.tv_city).text.toString())

        // Next start: a returning user goes straight to the home screen, with the chosen node.
        home.pause().stop().destroy()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppRobot.runUntil(what = "home screen") { visible(again, HomeFragment::class.java) != null }
        AppRobot.run(1000)
        assertNull(AppRobot.followTo(again, PrivacyActivity::class.java))
        assertEquals("Frankfurt", again.findViewById<TextView>(R.id.tv_city).text.toString())

        // Drawer "speed test", before this start's list has arrived: the list opens from the saved
        // one and runs the test.
        AdsCacheData.peersInfoList = ArrayList()
        again.findViewById<View>(R.id.iv_main_menu).performClick()
        again.findViewById<View>(R.id.ll_speed_test).performClick()
        AppRobot.runUntil(what = "server list") { visible(again, ChooseFragment::class.java) != null }
        val chooser = visible(again, ChooseFragment::class.java)!!.requireView()
        val panel = chooser.findViewById<View>(R.id.cl_speed_test)
        AppRobot.runUntil(5000, "speed test on open") { panel.visibility == View.VISIBLE }
        AppRobot.runUntil(what = "saved list shown") {
            (chooser.findViewById<ExpandableListView>(R.id.el_peers).expandableListAdapter?.groupCount ?: 0) >= 3
        }
    }

    @Test
    fun theHomeScreensSpeedTestTimesEveryNodeOfALongList() {
        val main = AppRobot.startHome()
        val home = visible(main, HomeFragment::class.java) as HomeFragment
        AppRobot.runUntil(what = "start's timing") { !AdsCacheData.speedTestIsRunning && AdsCacheData.peersInfoListWithDelayDefault.isNotEmpty() }
        val node = JSON.toJSONString(AdsCacheData.peersInfoList[0])
        AdsCacheData.peersInfoList = (1..200).map {
            JSON.parseObject(node, ServerInfo::class.java).apply { nodeIp = "127.0.0.1"; childrenNode = ArrayList(); delay = -1 }
        }
        AdsCacheData.peersInfoListWithDelayDefault = ArrayList()
        home.homeModel.syncPeerInfo()
        AppRobot.runUntil(30000, "long list timed") { AdsCacheData.peersInfoListWithDelayDefault.size == 200 }
        assertEquals(0, AdsCacheData.peersInfoList.count { it.delay == -1 })
    }
}
