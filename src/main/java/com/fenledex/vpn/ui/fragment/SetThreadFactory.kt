package com.fenledex.vpn.ui.fragment

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Names the speed-test threads with a running number.
 */
internal class SetThreadFactory : ThreadFactory {
    private val mCount = AtomicInteger(1)
    override fun newThread(r: Runnable): Thread = Thread(r, "SpeedTestTask#" + mCount.getAndIncrement())
}
