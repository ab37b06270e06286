package com.fenledex.vpn.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView

/**
 * Splash image. beginAnimation slowly zooms it in over the given time; endAnimation stops the zoom
 * and eases it back to its normal size.
 */
class RenderingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    fun beginAnimation(duration: Int) {
        animate().cancel()
        scaleX = 1f
        scaleY = 1f
        animate().scaleX(1.15f).scaleY(1.15f).setDuration(duration.toLong())
            .setInterpolator(LinearInterpolator()).start()
    }

    fun endAnimation() {
        animate().cancel()
        animate().scaleX(1f).scaleY(1f).setDuration(300).start()
    }
}
