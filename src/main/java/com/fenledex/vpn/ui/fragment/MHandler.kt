package com.fenledex.vpn.ui.fragment

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.fenledex.vpn.R
import com.fenledex.vpn.data.AdsCacheData

/**
 * Main-thread handler of ChooseFragment. RUNSPEEDTEST starts a test with the panel shown.
 * SPEEDLOADING (10 s after a test starts, or as soon as it ends) shows the timed list, sorted when
 * the sorted order is wanted, and hides the test panel and the loading overlay.
 */
internal class MHandler(private val fragment: ChooseFragment) : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        val view = fragment.view ?: return
        when (msg.what) {
            ChooseFragment.RUNSPEEDTEST -> fragment.testSpeed(true)
            ChooseFragment.SPEEDLOADING -> {
                if (!ChooseFragment.testIsRunning && AdsCacheData.peersInfoListWithDelaySpeed?.isNotEmpty() == true) {
                    if (fragment.sortTag || ChooseFragment.sortType == ChooseFragment.State.SORTED) {
                        fragment.sortList()
                        fragment.sortTag = false
                        ChooseFragment.sortType = ChooseFragment.State.SORTED
                        fragment.peersInfoList = AdsCacheData.peersInfoListWithDelaySpeed
                    } else {
                        fragment.peersInfoList = AdsCacheData.peersInfoListWithDelayDefault
                    }
                } else if (AdsCacheData.peersInfoList?.isNotEmpty() == true) {
                    // The test is still running: show the delays measured so far.
                    fragment.peersInfoList = ArrayList(AdsCacheData.peersInfoList)
                }
                fragment.myAdapter?.setNewData(fragment.peersInfoList)
                fragment.myAdapter?.notifyDataSetChanged()
                view.findViewById<View>(R.id.cl_speed_test)?.visibility = View.GONE
                view.findViewById<View>(R.id.fl_loading)?.visibility = View.GONE
            }
        }
    }
}
