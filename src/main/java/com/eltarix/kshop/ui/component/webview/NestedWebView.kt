/*
 * Makes a web view a nested-scrolling child so a parent can take part of each vertical drag, and
 * reports when scrolling starts and stops. onTouchEvent handles single-finger gestures: down
 * starts a vertical nested scroll, each move offers the distance to the parent first, hands the
 * shifted event to the web view, then offers the remainder, and up or cancel stops it. Every
 * NestedScrollingChild call goes through one NestedScrollingChildHelper. onScrollChanged drives
 * StartStopCallback, with onStop fired 200 ms after the last scroll change.
 */
package com.eltarix.kshop.ui.component.webview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.MotionEventCompat
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import java.util.concurrent.atomic.AtomicBoolean
import logging.Logger
import web.WebViewController

class NestedWebView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle,
) : WebViewController(context, set, defStyleAttr), NestedScrollingChild {
    /**
     * lastY is the previous touch y adjusted for how far the parent moved the view; nestedOffsetY
     * sums those moves since the last down.
     */
    private var lastY: Int = 0
    /**
     * Scratch arrays filled by the helper; index 1 holds the vertical window offset and the
     * distance the parent consumed.
     */
    private val scrollOffset = IntArray(2)
    private val scrollConsumed = IntArray(2)
    private var nestedOffsetY: Int = 0

    var scrollStartStopCallback: StartStopCallback? = null
    private val scrollStopRunnable: Runnable

    interface StartStopCallback {
        fun onStart()
        fun onStop()
    }

    private val nestedHelper = NestedScrollingChildHelper(this)
    /**
     * scrolling is true during a scroll burst; nestedScrollActive is true between
     * startNestedScroll and stopNestedScroll, that is while a finger drags.
     */
    private val scrolling: AtomicBoolean = AtomicBoolean(false)
    private val nestedScrollActive: AtomicBoolean = AtomicBoolean(false)

    init {
        scrollStopRunnable = Runnable { onScrollStopped() }
        // The flag is stored in nestedHelper, so this block has to stay below nestedHelper's
        // declaration.
        isNestedScrollingEnabled = true
    }

    private fun onScrollStopped() {
        Logger.d("NestedWebView:scroll stop")
        scrolling.set(false)
        scrollStartStopCallback?.onStop()
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        Logger.d("NestedWebView:dispatchNestedFling")
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        Logger.d("NestedWebView:dispatchNestedPreFling")
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
    ): Boolean {
        Logger.d("NestedWebView:dispatchNestedPreScroll $dx: Int, $dy: Int, $consumed: IntArray?, $offsetInWindow: IntArray?")
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
    ): Boolean {
        Logger.d("NestedWebView:dispatchNestedScroll $dxConsumed: Int, $dyConsumed: Int, $dxUnconsumed: Int, $dyUnconsumed: Int, $offsetInWindow: IntArray?")
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    }

    override fun hasNestedScrollingParent(): Boolean {
        return nestedHelper.hasNestedScrollingParent()
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return nestedHelper.isNestedScrollingEnabled
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        // Only the first change of a burst can call onStart, and only during a touch-driven nested
        // scroll; onStop still fires after a burst that never called onStart.
        if (!scrolling.getAndSet(true)) {
            // First time scrolling
            if (nestedScrollActive.get()) {
                Logger.d("NestedWebView:scroll start")
                scrollStartStopCallback?.onStart()
            }
        }

        // Each change pushes the stop back, so with changes every 16 ms onStop fires 200 ms after
        // the last one.
        removeCallbacks(scrollStopRunnable)
        val delay: Long = 200
        postDelayed(scrollStopRunnable, delay)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false

        if (event.pointerCount >= 2) {
            // Forward multi-touch events to WebView (e.g., zoom)
            val handled = super.onTouchEvent(event)
            // Reset nested scroll state if needed
            stopNestedScroll()
            return handled
        } else {
            var result = false

            // A copy is shifted and handed to the web view so the caller's event stays untouched;
            // it is recycled at the end.
            val trackedEvent = MotionEvent.obtain(event)

            val action: Int = MotionEventCompat.getActionMasked(trackedEvent)
            // Reset the nested offset
            if (action == MotionEvent.ACTION_DOWN) {
                nestedOffsetY = 0
            }

            val y = trackedEvent.y.toInt()
            // Shifting by the accumulated parent movement keeps coordinates as if the view had not
            // moved.
            trackedEvent.offsetLocation(0f, nestedOffsetY.toFloat())

            when (action) {
                MotionEvent.ACTION_MOVE -> {
                    // Positive dy means the finger moved up: lastY 500 and y 480 give dy 20, and
                    // if the parent consumes 15, the remaining 5 is passed on as unconsumed.
                    var dy = lastY - y
                    // Start with nested pre scrolling
                    if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                        dy -= scrollConsumed[1]
                        // The parent moved the view by scrollOffset[1], so lastY and the event are
                        // adjusted by it to keep the next dy relative to the content.
                        lastY = y - scrollOffset[1]
                        trackedEvent.offsetLocation(0f, -scrollOffset[1].toFloat())
                        nestedOffsetY += scrollOffset[1]
                    }

                    result = super.onTouchEvent(trackedEvent)

                    // Dispatch nested scrolling
                    if (dispatchNestedScroll(0, scrollOffset[1], 0, dy, scrollOffset)) {
                        trackedEvent.offsetLocation(0f, scrollOffset[1].toFloat())
                        nestedOffsetY += scrollOffset[1]
                        lastY -= scrollOffset[1]
                    }
                }

                MotionEvent.ACTION_DOWN -> {
                    result = super.onTouchEvent(trackedEvent)
                    // lastY takes the unshifted y; nestedOffsetY was reset to 0 just above.
                    lastY = y
                    // start NestedScroll
                    startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    result = super.onTouchEvent(trackedEvent)
                    // end NestedScroll
                    stopNestedScroll()
                }
            }
            trackedEvent.recycle()
            return result
        }
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        nestedHelper.isNestedScrollingEnabled = enabled
    }

    override fun startNestedScroll(axes: Int): Boolean {
        Logger.d("NestedWebView:startNestedScroll $axes")
        nestedScrollActive.set(true)
        return nestedHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        Logger.d("NestedWebView:stopNestedScroll")
        nestedScrollActive.set(false)
        nestedHelper.stopNestedScroll()
    }
}
