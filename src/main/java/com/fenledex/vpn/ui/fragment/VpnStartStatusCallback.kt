/*
 * A status-update callback that ignores completion.
 */
package com.fenledex.vpn.ui.fragment

import com.fenledex.vpn.api.onUpDateConnectStatus

class VpnStartStatusCallback internal constructor() : onUpDateConnectStatus {
    override fun upDateFinish() {
    }
}
