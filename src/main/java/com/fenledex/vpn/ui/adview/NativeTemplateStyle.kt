package com.fenledex.vpn.ui.adview

/**
 * Look of a [TemplateView]. adType picks the template size (3 is the small banner without the body
 * text, other values show the body); adButtonStyle 2 stretches the call-to-action button across the
 * ad, other values keep it at its text width.
 */
class NativeTemplateStyle private constructor() {
    private var buttonStyle = 2
    private var type = 0

    fun setAdButtonStyle(style: Int) {
        buttonStyle = style
    }

    fun getAdButtonStyle(): Int = buttonStyle

    fun setAdType(adType: Int) {
        type = adType
    }

    fun getAdType(): Int = type

    class Builder {
        fun build(): NativeTemplateStyle = NativeTemplateStyle()
    }
}
