package com.fenledex.vpn.ui.fragment

import com.fenledex.vpn.data.AdsCacheData

/**
 * The whole speed test on one worker thread (used below API 24): queues a ping for every group and
 * node, then finishes as TestSpeedWhenComplete does.
 */
internal class TestSpeedRun(private val fragment: ChooseFragment) : Runnable {
    override fun run() {
        val list = AdsCacheData.peersInfoList
        if (list != null) {
            for (i in list.indices) {
                val node = list[i]
                fragment.speedTest(node.nodeIp, i, 0, 0)
                for (j in node.childrenNode.indices) {
                    fragment.speedTest(node.childrenNode[j].nodeIp, i, j, 1)
                }
                if (ChooseFragment.speedTestTag) break
            }
        }
        TestSpeedWhenComplete(fragment).accept(null, null)
    }
}
