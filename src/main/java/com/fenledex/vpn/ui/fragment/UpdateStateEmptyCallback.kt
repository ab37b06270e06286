/*
 * A status-update callback whose completion does nothing.
 */
package com.fenledex.vpn.ui.fragment

import com.fenledex.vpn.api.onUpDateConnectStatus

class UpdateStateEmptyCallback internal constructor() : onUpDateConnectStatus {
    override fun upDateFinish() {}
}
