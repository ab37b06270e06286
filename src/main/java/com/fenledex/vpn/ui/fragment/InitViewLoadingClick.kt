package com.fenledex.vpn.ui.fragment

import android.view.View

/**
 * Swallows clicks on the loading overlay, so the list below cannot be used while it loads.
 */
internal object InitViewLoadingClick : View.OnClickListener {
    override fun onClick(v: View) {}
}
