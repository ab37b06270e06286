package com.fenledex.vpn.ui.fragment

import per.goweii.anylayer.DialogLayer
import per.goweii.anylayer.Layer

/**
 * Back press closes the "stop the VPN to test?" dialog.
 */
internal class ShowErrorDialogBackClick(private val dialog: DialogLayer?) : Layer.OnBackClickListener {
    override fun onBackClick(layer: Layer) {
        dialog?.dismiss()
    }
}
