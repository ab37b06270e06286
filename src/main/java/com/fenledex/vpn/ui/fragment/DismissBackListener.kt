/*
 * Closes the dialog it was built with when back is pressed on the layer.
 */
package com.fenledex.vpn.ui.fragment

import per.goweii.anylayer.DialogLayer
import per.goweii.anylayer.Layer

internal class DismissBackListener(private val anyLayer: DialogLayer) : Layer.OnBackClickListener {
    override fun onBackClick(layer: Layer) {
        anyLayer.dismiss()
    }
}
