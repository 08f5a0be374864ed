/*
 * Receives a loaded image for a row and shows it in the row's itemImage. The n method casts the
 * resource to a Drawable, sets the image to full parent width with wrap-content height, and then
 * sets the drawable. The m method ignores its argument.
 */
package app.camp.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout

class ImageViewTarget(val holder: ItemViewHolder) : O2.b_2() {
        override fun m(drawable: Drawable?) {}
        override fun n(resource: Any) {
            val drawable = resource as Drawable
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            holder.itemImage.apply { 
                layoutParams = params
                setImageDrawable(drawable)
            }
        }
    }
