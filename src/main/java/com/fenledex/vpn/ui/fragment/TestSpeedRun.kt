package com.fenledex.vpn.ui.fragment

import com.fenledex.vpn.data.AdsCacheData

/**
 * The whole speed test on one worker thread (used below API 24): queues a ping for every group and
 * node, then finishes as TestSpeedWhenComplete does. From API 24 ChooseFragment runs queue() alone.
 */
internal class TestSpeedRun(private val fragment: ChooseFragment) : Runnable {
    override fun run() {
        queue()
        TestSpeedWhenComplete(fragment).accept(null, null)
    }

    fun queue() {
        if (AdsCacheData.peersInfoList == null || AdsCacheData.peersInfoList!!.isEmpty()) {
            return;
        }
        for (i in AdsCacheData.peersInfoList!!.indices) {
            val node = AdsCacheData.peersInfoList!![i]
            fragment.speedTest(node.nodeIp, i, 0, 0)
            for (j in node.childrenNode.indices) {
                val child = node.childrenNode[j]
                fragment.speedTest(child.nodeIp, i, j, 1)
            }
            // The stop flag is read only after a whole group and its children are
            // queued, so stopping still finishes the current group. Tasks already
            // in threadPool keep running.
            if (ChooseFragment.speedTestTag) break
        }
    }
}
