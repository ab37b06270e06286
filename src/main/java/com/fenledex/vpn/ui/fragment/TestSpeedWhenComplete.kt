package com.fenledex.vpn.ui.fragment

import com.fenledex.vpn.data.AdsCacheData
import java.util.function.BiConsumer

/**
 * End of a speed test: waits for every queued ping, keeps the timed list in both cached orders,
 * ends the test and has the fragment's handler refresh the list at once (SPEEDLOADING).
 */
internal class TestSpeedWhenComplete(private val fragment: ChooseFragment) : BiConsumer<Void?, Throwable?> {
    override fun accept(t: Void?, u: Throwable?) {
        for (future in fragment.futureList) {
            try {
                future?.get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        fragment.futureList.clear()
        AdsCacheData.peersInfoListWithDelayDefault = ArrayList(AdsCacheData.peersInfoList)
        AdsCacheData.peersInfoListWithDelaySpeed = ArrayList(AdsCacheData.peersInfoList)
        ChooseFragment.testIsRunning = false
        fragment.mHandler.removeMessages(ChooseFragment.SPEEDLOADING)
        fragment.mHandler.sendEmptyMessage(ChooseFragment.SPEEDLOADING)
    }
}
