package com.fenledex.vpn.api

/**
 * Called when a connect-result report (ConnectRepository.upDateConnectStatus) has ended, whether
 * it reached the server or not.
 */
interface onUpDateConnectStatus {
    fun upDateFinish()
}
