/*
 * Upon upDateFinish, clears the fragment's connectFailed flag through the observer that created
 * this callback.
 */
package com.fenledex.vpn.ui.fragment.main

import com.fenledex.vpn.api.onUpDateConnectStatus

/** OP_STATUS 连接失败时重置连接失败状态 */
class ConnectFailureResetCallback(
    private val observer: ConnectStatusObserver
) : onUpDateConnectStatus {
    override fun upDateFinish() {
        observer.fragment.connectFailed = false
    }
}
