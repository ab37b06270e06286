/*
 * Closes the dialog it was built with on any click, whatever layer or view was clicked.
 */
package com.fenledex.vpn.ui.fragment

import android.view.View

import per.goweii.anylayer.DialogLayer
import per.goweii.anylayer.Layer

internal class DismissClickListener(private val anyLayer: DialogLayer) : Layer.OnClickListener {
    override fun onClick(layer: Layer, view: View) {
        anyLayer.dismiss()
    }
}
