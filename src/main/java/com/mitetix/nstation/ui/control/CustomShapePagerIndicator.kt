package com.mitetix.nstation.ui.control

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

/** Dots for the banner pager: a row of unselected dots with the highlighter laid over them. */
class CustomShapePagerIndicator(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val llUnselectedIndicators = LinearLayout(context)
    val flSelectedIndicatorContainer = FrameLayout(context)
    var highlighterView: View? = null
    var highlighterViewDelegate: ((ViewGroup) -> View)? = null
    var unselectedViewDelegate: ((ViewGroup) -> View)? = null
    var indicatorSpacing = (6 * resources.displayMetrics.density).toInt()

    // The short names IndicatorOffsetListener uses.
    val d: LinearLayout get() = llUnselectedIndicators
    val C: View? get() = highlighterView

    init {
        addView(llUnselectedIndicators, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(flSelectedIndicatorContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** Slides the highlighter from the dot of [position] toward the next one by [positionOffset]. */
    fun onPageChanged(positionOffset: Float, position: Int) {
        val dot = llUnselectedIndicators.getChildAt(position) ?: return
        val next = llUnselectedIndicators.getChildAt(position + 1)
        highlighterView?.x = if (next == null) dot.x else dot.x + (next.x - dot.x) * positionOffset
    }
}
