/*
 * Callback pair for a TK check, reporting failure or completion.
 */
package com.fenledex.vpn.api

/**
 *    des   :TK校验回调
 */
interface TKCheckListenerInterface {
    fun onFailed()
    fun onFinish()
}
