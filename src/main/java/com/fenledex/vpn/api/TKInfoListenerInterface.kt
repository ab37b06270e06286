package com.fenledex.vpn.api

/**
 * Result of the access-token request (ConfigRepository.getToken).
 */
interface TKInfoListenerInterface {
    fun onSuccess()
    fun onFailed()
}
