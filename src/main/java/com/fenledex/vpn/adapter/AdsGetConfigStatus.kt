package com.fenledex.vpn.adapter

import android.os.Handler
import android.os.Looper
import com.fenledex.vpn.api.AdsConfigListenerInterface
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the ad-config listeners. A state can be published from a worker thread (a cached config is
 * read on the thread pool), so it is always delivered on the main thread.
 */
object AdsGetConfigStatus {
    private val listeners = CopyOnWriteArrayList<AdsConfigListenerInterface>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addStateListener(listener: AdsConfigListenerInterface) {
        listeners.addIfAbsent(listener)
    }

    fun removeStateListener(listener: AdsConfigListenerInterface) {
        listeners.remove(listener)
    }

    fun updateState(state: AdsConfigListenerInterface.State) {
        val dispatch = { for (listener in listeners) listener.onStateChange(state) }
        if (Looper.myLooper() == Looper.getMainLooper()) dispatch() else mainHandler.post(dispatch)
    }
}
