/*
 * Reserves a gap the divider's intrinsic height above every row except adapter position 0, then
 * paints the divider into that gap. The divider spans the list's width inside its left and right
 * padding.
 */
package com.eltarix.kshop.ui.mobilelive.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws [divider] between the product rows. */
class ProductItemDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 gets no gap; neither does a view whose position is unknown (-1).
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = divider.intrinsicHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) <= 0) continue
            // The divider ends at the child's top, filling the reserved gap. A 2px divider over a
            // child at top 150 spans 148 to 150.
            val bottom = child.top
            divider.setBounds(parent.paddingLeft, bottom - divider.intrinsicHeight, parent.width - parent.paddingRight, bottom)
            divider.draw(c)
        }
    }
}
