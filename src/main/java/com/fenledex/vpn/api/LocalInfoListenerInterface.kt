package com.fenledex.vpn.api

import com.fenledex.vpn.dao.LocalInfo

/**
 * Result of the location lookup (ConfigRepository.getLocalInfo).
 */
interface LocalInfoListenerInterface {
    fun onSuccess(localInfo: LocalInfo)
    fun onFailed()
}
