/*
 * Spreads grid gaps so every column keeps the same width and the outer edges get none. The column
 * is derived from the position, so each item must take exactly one cell.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spacing of a grid of [spanCount] columns: [spacing] between columns, [verticalSpacing] between rows. */
class GridSpacingDecoration(private val spanCount: Int, private val spacing: Int, private val verticalSpacing: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val column = parent.getChildAdapterPosition(view) % spanCount
        // With 3 columns and spacing 30, columns get left/right offsets of 0/20, 10/10 and 20/0.
        // Each inner gap is 30 and both edges are 0.
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        // Only the first row gets no top offset.
        if (parent.getChildAdapterPosition(view) >= spanCount) outRect.top = verticalSpacing
    }
}
