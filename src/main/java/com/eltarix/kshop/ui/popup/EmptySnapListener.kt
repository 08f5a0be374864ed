/*
 * Snap-change callback that ignores every snapped index it is given.
 */
package com.eltarix.kshop.ui.popup

import com.eltarix.kshop.util.SnapPagerScrollListener

class EmptySnapListener : SnapPagerScrollListener.OnChangeListener {
    override fun onSnapped(index: Int) {}
}
