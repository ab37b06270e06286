/*
 * Logs a debug message under CONNECT_STATUS when VpnStateObserver's connected report finishes.
 */
package com.fenledex.vpn.ui.fragment.main

import com.fenledex.vpn.api.onUpDateConnectStatus
import com.fenledex.vpn.utils.LogUtils

/** State CONNECTED 状态记录连接成功日志 */
class StateConnectSuccessLogCallback : onUpDateConnectStatus {
    override fun upDateFinish() {
        LogUtils.d("CONNECT_STATUS", "连接成功")
    }
}
