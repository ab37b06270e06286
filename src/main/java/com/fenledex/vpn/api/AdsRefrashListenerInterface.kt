/*
 * Callback pair signalling success or failure of an ads refresh.
 */
package com.fenledex.vpn.api

interface AdsRefrashListenerInterface {
    fun onSuccess()
    fun onFailed()
}
