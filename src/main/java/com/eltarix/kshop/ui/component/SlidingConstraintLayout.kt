/*
 * Acts as a sheet that starts hidden and slides up into place once attached, then follows the
 * finger downward and slides back in or out on release. Vertical drags past the touch slop are
 * caught in onInterceptTouchEvent. dispatchTouchEvent then moves translationY with the finger.
 * Each position change reports translationY/height to mInterface, where 0 is shown and 1 is
 * hidden. onSlidingOut fires only after a slide-out that a finger release started.
 */
package com.eltarix.kshop.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.abs

class SlidingConstraintLayout : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private val viewConfiguration: ViewConfiguration = ViewConfiguration.get(context)
    private val touchSlop: Int = viewConfiguration.scaledTouchSlop

    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private var touchMoved: Boolean = false

    var mInterface: SlidingConstraintLayoutInterface? = null

    private var horizontalDrag: Boolean = false
    private var verticalDrag: Boolean = false

    private var dragOffsetX: Float = 0.toFloat()
    private var dragOffsetY: Float = 0.toFloat()

    init {

        visibility = View.INVISIBLE
    }

    interface SlidingConstraintLayoutInterface {
        fun onSlidingOut()

        fun onAnimationUpdate(value: Float)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val handled: Boolean = super.dispatchTouchEvent(ev)
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps the grab point under the finger: rawY 900 with translationY 100 stores
                // 800.
                dragOffsetX = ev.rawX - this.translationX
                dragOffsetY = ev.rawY - this.translationY
            }
            // Skipped for horizontal gestures; negative offsets clamp to 0 so the view stops at
            // its resting spot.
            MotionEvent.ACTION_MOVE -> if (!horizontalDrag) {
                val offsetRawY = ev.rawY

                var newOffsetY = offsetRawY - dragOffsetY

                if (newOffsetY < 0) {
                    newOffsetY = 0f
                }

                if (newOffsetY >= 0) {
                    // A zero-duration animation moves the view at once, then reports the new
                    // fraction.
                    animate()
                        .translationY(newOffsetY)
                        .setDuration(0)
                        .withEndAction { onAnimationUpdate() }
                        .start()
                }
            }
            MotionEvent.ACTION_UP -> {
                // Released above halfway, such as 300 of an 800 height, it slides back in;
                // otherwise it slides out and ends with onSlidingOut.
                show(translationY < height / 2, 250, false, true)
            }
        }
        return handled
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Posted so height is measured before it becomes the hidden starting offset.
        post { prepareShow() }
    }

    // Starts fully below the view's own height, then slides in
    private fun prepareShow() {
        translationY = height.toFloat()
        visibility = View.VISIBLE
        show(true, fromAttached = true)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                touchMoved = false
            }
            MotionEvent.ACTION_MOVE -> {
                touchMoved = abs(ev.rawX - downX) > touchSlop || abs(ev.rawY - downY) > touchSlop
                // The first axis past the slop locks out the other; if both cross on one event,
                // horizontal wins because the next line sees the new value.
                this.horizontalDrag = abs(ev.rawX - downX) > touchSlop && !this.verticalDrag
                this.verticalDrag = abs(ev.rawY - downY) > touchSlop && !this.horizontalDrag

                if (this.verticalDrag) {
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                verticalDrag = false

                // The release of a moved gesture is intercepted so children don't take it as a
                // tap.
                if (touchMoved) {
                    touchMoved = false
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    fun show(show: Boolean, duration: Long = 500, fromAttached: Boolean = false, fromActionUp: Boolean = false) {
        animate()
            .translationY(if (show) 0f else height.toFloat())
            .setDuration(duration)
            .setUpdateListener { _ ->
                val alpha = translationY / height

                // During the first slide-in, frames still fully hidden are not reported.
                if (fromAttached && alpha >= 1f) return@setUpdateListener

                mInterface?.onAnimationUpdate(alpha)
            }
            .withEndAction {
                if (fromActionUp) {
                    if (!show) mInterface?.onSlidingOut()
                }
            }
            .start()
    }

    private fun onAnimationUpdate() {
        val alpha = translationY / height

        mInterface?.onAnimationUpdate(alpha)
    }
}
