/*
 * A RelativeLayout that places a fixed set of oval views behind its children and, while started,
 * grows and fades each of them in a loop. startRippleAnimation builds one AnimatorSet over all the
 * circles, and stopRippleAnimation cancels it and hides them again. The animatorSet field records
 * whether a ripple is running.
 */
package com.fenledex.vpn.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout

/**
 * A RelativeLayout that draws expanding, fading circles behind its children while the ripple runs.
 */
class RippleBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val rippleViews = ArrayList<View>()
    private var animatorSet: AnimatorSet? = null

    init {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.colorAccent, value, true)
        // The circles use the theme accent at a quarter of its opacity.
        val color = (value.data and 0x00FFFFFF) or 0x40000000
        for (i in 0 until RIPPLE_COUNT) {
            val circle = View(context)
            circle.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
            }
            circle.visibility = View.INVISIBLE
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            params.addRule(CENTER_IN_PARENT)
            // Inserting at index i puts the circles ahead of children added later, so they are
            // drawn behind them.
            addView(circle, i, params)
            rippleViews.add(circle)
        }
    }

    fun startRippleAnimation() {
        // A second start while a ripple is already running is ignored.
        if (animatorSet != null) return
        val animators = ArrayList<Animator>()
        // Each circle starts a third of a period after the previous one, so they follow each other.
        for ((i, circle) in rippleViews.withIndex()) {
            circle.visibility = View.VISIBLE
            // With three circles and 3000 ms, the delays are 0, 1000 and 2000 ms. A start delay
            // applies only to the first run, not to each repeat, so the offsets between the
            // circles hold.
            val delay = i * DURATION / RIPPLE_COUNT
            animators.add(repeating(ObjectAnimator.ofFloat(circle, "scaleX", 0.6f, 1f), delay))
            animators.add(repeating(ObjectAnimator.ofFloat(circle, "scaleY", 0.6f, 1f), delay))
            animators.add(repeating(ObjectAnimator.ofFloat(circle, "alpha", 1f, 0f), delay))
        }
        animatorSet = AnimatorSet().apply {
            playTogether(animators)
            start()
        }
    }

    fun stopRippleAnimation() {
        if (animatorSet == null) return
        animatorSet?.cancel()
        // Clearing the field lets the next start build a new set.
        animatorSet = null
        for (circle in rippleViews) circle.visibility = View.INVISIBLE
    }

    private fun repeating(animator: ObjectAnimator, delay: Long): ObjectAnimator {
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.startDelay = delay
        animator.duration = DURATION
        return animator
    }

    companion object {
        private const val RIPPLE_COUNT = 3
        private const val DURATION = 3000L
    }
}
