/*
 * On upDateFinish, clears connectFailed on the fragment reached through VpnStateObserver, so one
 * failure is reported once.
 */
package com.fenledex.vpn.ui.fragment.main

import com.fenledex.vpn.api.onUpDateConnectStatus

/** State 失败时重置连接失败状态 */
class StateFailureResetCallback(
    private val observer: VpnStateObserver
) : onUpDateConnectStatus {
    override fun upDateFinish() {
        observer.fragment.connectFailed = false
    }
}
