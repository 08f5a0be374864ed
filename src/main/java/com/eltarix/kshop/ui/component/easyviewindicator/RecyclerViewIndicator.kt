/*
 * Draws a centered row of dots, one per adapter item of the attached RecyclerView, and darkens the
 * first fully visible item. A scroll listener on that list invalidates this view, so each scroll
 * step redraws the row.
 */
package com.eltarix.kshop.ui.component.easyviewindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** One dot per page of a horizontal list; the page in view is the dark one. */
class RecyclerViewIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var recyclerView: RecyclerView? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 3 * resources.displayMetrics.density

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
        })
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until setRecyclerView has been called.
        val list = recyclerView ?: return
        val count = list.adapter?.itemCount ?: 0
        // Mid-swipe, when no item is fully visible, this gives -1 and no dot is dark. Without a
        // LinearLayoutManager, dot 0 is marked.
        val current = (list.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: 0
        val step = radius * 4
        // Centers the row. With 3 dots, radius 6px (3dp at density 2), step 24px and width 200,
        // the first center is (200 - 48) / 2 = 76, then 100 and 124.
        var x = (width - step * (count - 1)) / 2
        for (i in 0 until count) {
            paint.color = if (i == current) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(x, height / 2f, radius, paint)
            x += step
        }
    }
}
