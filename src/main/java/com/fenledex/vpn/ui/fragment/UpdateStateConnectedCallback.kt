/*
 * A status-update callback that, once the update finishes, only writes a debug log under the
 * CONNECT_STATUS tag.
 */
package com.fenledex.vpn.ui.fragment

import com.fenledex.vpn.api.onUpDateConnectStatus
import com.fenledex.vpn.utils.LogUtils

class UpdateStateConnectedCallback internal constructor() : onUpDateConnectStatus {
    override fun upDateFinish() {
        LogUtils.d("CONNECT_STATUS", "连接成功")
    }
}
