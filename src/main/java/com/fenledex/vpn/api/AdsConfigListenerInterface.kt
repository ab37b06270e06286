/*
 * Callback contract reporting the outcome of an ad configuration request.
 */
package com.fenledex.vpn.api

/**
 *    des   :广告配置请求状态的回调
 */
interface AdsConfigListenerInterface {
    fun onStateChange(state: State)

    enum class State {
        SUCCESS,
        FAILED,
        FINISH
    }
}
