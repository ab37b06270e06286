package com.fenledex.vpn.ui.adview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout that measures and lays out again right after every layout request, so ad views
 * added to it at runtime get their size even when no layout pass of the parent follows.
 */
class MyLLAddViewOnLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    // Nullable: the LinearLayout constructor calls requestLayout before this field is set.
    private val measureAndLayout: Runnable? = Runnable {
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    override fun requestLayout() {
        super.requestLayout()
        measureAndLayout?.let { post(it) }
    }
}
