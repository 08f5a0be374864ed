/*
 * Reports the adapter position of the view the SnapHelper would snap to, once per change. With
 * type 0 it checks only when scrolling goes idle; with any other type it checks on every scroll
 * step. position holds the last index reported.
 */
package com.eltarix.kshop.util

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Tells [listener] the page a snapping list settles on. [type] 0 reports when scrolling stops; with
 * [notifyOnInit] the first page is reported at once.
 */
class SnapPagerScrollListener(
    private val helper: SnapHelper,
    private val type: Int,
    notifyOnInit: Boolean,
    private val listener: OnChangeListener,
) : RecyclerView.OnScrollListener() {
    interface OnChangeListener {
        fun onSnapped(index: Int)
    }

    /**
     * -1 matches no real position, so the first check reports even page 0. Starting at 0 instead
     * keeps page 0 from being reported.
     */
    private var position = if (notifyOnInit) -1 else 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (type == 0 && newState == RecyclerView.SCROLL_STATE_IDLE) report(recyclerView)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // While position is still -1, the first scroll callback reports at once, even with type 0.
        if (type != 0 || position == -1) report(recyclerView)
    }

    private fun report(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager ?: return
        // With no layout manager or no snap view (an empty list), nothing is reported and position
        // stays as it was.
        val view = helper.findSnapView(layoutManager) ?: return
        val snapped = layoutManager.getPosition(view)
        if (snapped != position) {
            position = snapped
            listener.onSnapped(snapped)
        }
    }
}
