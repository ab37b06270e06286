package com.fenledex.vpn.adapter

import android.os.Handler
import android.os.Looper
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.repository.AdsRepository
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the ad-load listeners and hands every state change to all of them on the main thread.
 * A listener added twice is kept once; adding or removing during a dispatch is safe.
 */
object AdsStatus {
    private val listeners = CopyOnWriteArrayList<AdLoadListenerInterface>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addStateListener(listener: AdLoadListenerInterface) {
        listeners.addIfAbsent(listener)
    }

    fun removeStateListener(listener: AdLoadListenerInterface) {
        listeners.remove(listener)
    }

    fun updateState(
        state: AdLoadListenerInterface.State,
        adCachePosition: AdsCacheData.AdCachePosition,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
        onMain { for (listener in listeners) listener.onStateChange(state, adCachePosition, type, adSource) }
    }

    /**
     * Older form, published by AdsRepository.
     */
    fun updateState(state: AdLoadListenerInterface.State, position: AdsRepository.Position, type: AdsRepository.AdType) {
        onMain { for (listener in listeners) listener.onStateChange(state, position, type) }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
