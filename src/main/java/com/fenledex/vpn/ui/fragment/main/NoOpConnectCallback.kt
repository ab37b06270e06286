/*
 * Callback that does nothing, passed when a plain disconnect needs no follow-up.
 */
package com.fenledex.vpn.ui.fragment.main

import com.fenledex.vpn.api.onUpDateConnectStatus

/** OP_STATUS 连接状态无需额外处理的兜底回调 */
class NoOpConnectCallback : onUpDateConnectStatus {
    override fun upDateFinish() = Unit
}
