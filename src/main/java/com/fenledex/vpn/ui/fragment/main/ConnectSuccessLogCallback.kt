/*
 * Callback for a successful connection report that only writes a debug log under the
 * CONNECT_STATUS tag.
 */
package com.fenledex.vpn.ui.fragment.main

import com.fenledex.vpn.api.onUpDateConnectStatus
import com.fenledex.vpn.utils.LogUtils

/** OP_STATUS 连接成功时记录日志 */
class ConnectSuccessLogCallback : onUpDateConnectStatus {
    override fun upDateFinish() {
        LogUtils.d("CONNECT_STATUS", "连接成功")
    }
}
