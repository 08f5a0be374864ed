/*
 * Moves the indicator's C view along the children of indicator.d so it follows the pager's scroll.
 * At rest it snaps to the current child's x. While scrolling it interpolates toward the next
 * child, and it returns without moving anything if C is null.
 */
package app.camp.ui

import com.mitetix.nstation.ui.control.CustomShapePagerIndicator

class IndicatorOffsetListener(val h: HeaderViewHolder) : Function2<Int, Float, Unit> {
        override fun invoke(realPosition: Int, positionOffset: Float) {
            val indicator: CustomShapePagerIndicator = h.bannerIndicator
            if (positionOffset == 0f) {
                val uv = indicator.d
                val view = uv.getChildAt(realPosition) ?: return
                val halfX = view.getX()
                val x = (indicator.C ?: return)
                x.setX(halfX)
            } else {
                val uv = indicator.d
                val lastLabel = uv.getChildAt(realPosition)
                val uv2 = indicator.d
                // The next child may be absent at either end, so the when below handles each case.
                val firstLabel = uv2.getChildAt(realPosition + 1)

                when {
                    // If the current child is missing, C moves from 0 toward child 1's x. For
                    // example, child 1 at 40 with offset 0.5 gives 20.
                    lastLabel == null -> {
                        val uv3 = indicator.d
                        val x = uv3.getChildAt(1)
                            ?.getX() ?: 0f
                        (indicator.C ?: return).setX(x * positionOffset)
                    }

                    // If there is no next child, C slides from the current child's x back toward
                    // 0. For example, x 80 at offset 0.25 gives 60.
                    firstLabel == null -> {
                        val x = (1 - positionOffset) * (lastLabel.getX())
                        (indicator.C ?: return).setX(x)
                    }

                    else -> {
                        // Linear interpolation: children at 0 and 40 with offset 0.25 place C at
                        // 10.
                        val x =
                            lastLabel.getX() + ((firstLabel.getX() - lastLabel.getX()) * positionOffset)
                        (indicator.C ?: return).setX(x)
                    }
                }
            }
        }
    }
