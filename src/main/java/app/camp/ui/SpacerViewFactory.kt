/*
 * Builds a 16dp square spacer View from the host's context for the given parent type. The parent
 * is only cast and never attached to the new view, so the caller must add the view.
 */
package app.camp.ui

import android.content.res.Resources
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.eltarix.kshop.R

class SpacerViewFactory(
    val host: OfferListAdapter,
    val dim: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (dim) {
            // Dim 0 expects a FrameLayout parent and gives the view a done-icon selector
            // background.
            0 -> {
                val vg = p1 as FrameLayout
                val b = host.context.let { c ->
                    val view = View(c)
                    // Converts 16dp to pixels with rounding using the system display density.
                    // Density 2.0 gives 32.5, which truncates to 32 px, and density 1.5 gives 24.
                    val sizePx = (16f * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
                    view.layoutParams = FrameLayout.LayoutParams(sizePx, sizePx)
                    view.background = c.getDrawable(R.drawable.selector_done_icon)
                    view
                }
                b
            }

            else -> {
                // Any other dim expects a LinearLayout parent and makes a grey dot drawn at 40%
                // opacity.
                val vg = p1 as LinearLayout
                val b = host.context.let { c ->
                    View(c).apply {
                        // Calculate 16dp in pixels
                        val sizeInDp = 16f
                        val sizeInPixels =
                            (sizeInDp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
                        this.layoutParams = LinearLayout.LayoutParams(sizeInPixels, sizeInPixels)
                        this.background = c.getDrawable(R.drawable.dot_grey_circle_6)
                        this.alpha = 0.4f
                    }
                }
                b
            }
        }

    }
}
