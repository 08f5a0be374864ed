package com.mitetix.nstation.ui.control

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import app.camp.ui.PageChangeListener

/**
 * Banner pager that loops (the adapter adds a copy of the last and first page at both ends) and,
 * while [isStopped] is true, advances every [delayTime] ms.
 */
class LoopingViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    var isInfinite = true
    var isStopped = false
    var delayTime = 5000
    var scrollState = SCROLL_STATE_IDLE
    var currentPagePosition = 0
    var onIndicatorProgress: ((Int, Float) -> Unit)? = null
        private set
    private val autoHandler = Handler(Looper.getMainLooper())
    val autoScrollRunnable = Runnable {
        val count = adapter?.count ?: 0
        if (count > 1) setCurrentItem((currentItem + 1) % count, true)
    }

    /** The pages shown to the user, without the two looping copies. */
    val indicatorCount: Int
        get() {
            val count = adapter?.count ?: 0
            return if (isInfinite && count > 2) count - 2 else count
        }

    init {
        addOnPageChangeListener(PageChangeListener(1, this))
    }

    override fun getHandler(): Handler = autoHandler

    fun setOnIndicatorProgress(listener: (Int, Float) -> Unit) {
        onIndicatorProgress = listener
    }
}
