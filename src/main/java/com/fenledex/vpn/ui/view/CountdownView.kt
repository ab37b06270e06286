package com.fenledex.vpn.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView that counts down whole seconds as "leftStr + n + rightStr" and calls the end listener
 * when it reaches zero. It may be configured before or after timeStart(); setMaxTime restarts the
 * count from the new value.
 */
class CountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    enum class BgStyle { FILL }

    fun interface CountdownEndListener {
        fun countdownEnd()
    }

    private var maxTime = 5
    private var remaining = 5
    private var leftStr = ""
    private var rightStr = ""
    private var endListener: CountdownEndListener? = null
    private val bg = GradientDrawable()

    private val tick: Runnable = object : Runnable {
        override fun run() {
            if (remaining > 0) {
                text = leftStr + remaining + rightStr
                remaining--
                postDelayed(this, 1000)
            } else {
                endListener?.countdownEnd()
            }
        }
    }

    fun timeStart() {
        remaining = maxTime
        removeCallbacks(tick)
        post(tick)
    }

    fun setMaxTime(seconds: Int): CountdownView {
        maxTime = seconds
        remaining = seconds
        return this
    }

    fun setBgCorner(radius: Int): CountdownView {
        bg.cornerRadius = radius * resources.displayMetrics.density
        background = bg
        return this
    }

    fun setBgStyle(style: BgStyle): CountdownView {
        // FILL: a half-transparent dark background behind the text.
        bg.setColor(0x80000000.toInt())
        background = bg
        return this
    }

    fun setLeftStr(str: String): CountdownView {
        leftStr = str
        return this
    }

    fun setRightStr(str: String): CountdownView {
        rightStr = str
        return this
    }

    fun setEndListener(listener: CountdownEndListener) {
        endListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(tick)
    }
}
