/*
 * Runs one-off layout fixes once views have been laid out. CampAdapter uses kind 0 to fit a row's
 * card, and the other kinds read a CustomShapePagerIndicator from context to place and size its
 * selected indicator. Each instance unregisters itself from the observer it was added to, so later
 * layouts do not repeat the work. target and context are cast per kind, so a mismatched pair
 * throws ClassCastException.
 */
package app.camp.ui

import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.mitetix.nstation.ui.control.CustomShapePagerIndicator

// 0: limits the card to the icon width, 1: aligns the indicator, else: sizes the selected indicator container
class GlobalLayoutTask(
    val kind: Int,
    val target: Any,
    val context: Any,
): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        when (kind) {
            0 -> {
                val viewHolder = target as CampViewHolder
                viewHolder.mainCard.run {
                    // Removed before the width check, so this runs once per bind even when
                    // iconWidth is still 0.
                    viewTreeObserver.removeOnGlobalLayoutListener(this@GlobalLayoutTask)

                    val adapter = this@GlobalLayoutTask.context as CampAdapter
                    if (adapter.iconWidth == 0f) {
                        return
                    }

                    // For example, iconWidth 300 and a 240-pixel card lower the shared iconWidth
                    // to 240, which later rows also use.
                    if (adapter.iconWidth > width) {
                        adapter.iconWidth = width.toFloat()
                    }

                    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                        width = adapter.iconWidth.toInt()
                    }
                }
            }

            1 -> {
                val indicator = target as View

                // Unlike kind 0, the listener stays registered until the indicator has a nonzero
                // size.
                if (indicator.run { measuredWidth <= 0 || measuredHeight <= 0 }) {
                    return
                }

                indicator.run viewTree@ {
                    viewTreeObserver.removeOnGlobalLayoutListener(this@GlobalLayoutTask)

                    val pagerIndicator = this@GlobalLayoutTask.context as CustomShapePagerIndicator
                    // Aligns with the first unselected indicator child, or x 0 when there is none.
                    this@viewTree.x = pagerIndicator.llUnselectedIndicators.getChildAt(0)?.x ?: 0f
                }
            }

            else -> {
                val container = target as LinearLayout

                container.run {
                    if (measuredWidth <= 0 || measuredHeight <= 0) {
                        return
                    }

                    viewTreeObserver.removeOnGlobalLayoutListener(this@GlobalLayoutTask)

                    val indicator = this@GlobalLayoutTask.context as CustomShapePagerIndicator
                    indicator.flSelectedIndicatorContainer.run {
                        layoutParams = layoutParams.apply {
                            this.width = indicator.llUnselectedIndicators.width
                            this.height = indicator.llUnselectedIndicators.height
                        }
                    }

                    indicator.flSelectedIndicatorContainer.requestLayout()
                }
            }
        }
    }
}
