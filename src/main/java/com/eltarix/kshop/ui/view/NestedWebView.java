/*
 * Makes a web view take part in nested scrolling as a child: each single-finger touch is copied,
 * fed to the WebView's own scrolling, and also offered to a nested-scrolling parent before and
 * after that scrolling. Every NestedScrollingChild method forwards to one
 * NestedScrollingChildHelper created in the constructor. onTouchEvent keeps lastMotionY and
 * nestedOffsetY across the events of one gesture: DOWN resets the offset and starts a nested
 * scroll, MOVE trades distances with the parent, and UP or CANCEL ends it.
 */
package com.eltarix.kshop.ui.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.t;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NestedWebView extends BaseWebView implements NestedScrollingChild {

    /**
     * Last finger Y in view coordinates, corrected by however far the parent has moved this view
     * in the window, so the next delta does not count that movement twice.
     */
    private int lastMotionY;
    /**
     * Total window shift of this view during the current gesture. It is reset on each DOWN and
     * added to every copied event, so the WebView sees coordinates as if the view had not moved.
     */
    private int nestedOffsetY;
    /**
     * Reused output buffers for the helper; only index 1, the vertical value, is read.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private NestedScrollingChildHelper nestedScrollHelper;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The helper must exist before setNestedScrollingEnabled, which forwards to it.
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;

        final int currentPointerCount = ev.getPointerCount();
        boolean isMultiPointerEvent = (currentPointerCount >= 2);
        // With two or more pointers the event goes to the WebView unchanged and any nested scroll
        // is ended, so the parent never receives multi-touch movement.
        if (isMultiPointerEvent) {
            result = super.onTouchEvent(ev);
            stopNestedScroll();
            return result;
        }

        // Works on a copy so the offsets applied below do not change the caller's event; the copy
        // is recycled before returning.
        final MotionEvent motionEvent = MotionEvent.obtain(ev);
        final int action = t.a(motionEvent);

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // Read before the offset is applied, so lastMotionY and deltaY use the raw position.
        final int y = (int) motionEvent.getY();
        motionEvent.offsetLocation(0, nestedOffsetY);

        // Actions other than DOWN, MOVE, UP and CANCEL are not passed to the WebView, and for them
        // the method returns false.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                result = super.onTouchEvent(motionEvent);
                lastMotionY = y;
                // vertical scroll axis
                startNestedScroll(2);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. The parent may consume part of it first:
                // lastMotionY 500 and y 480 give deltaY 20, and if the parent takes 12, only 8 is
                // left.
                int deltaY = lastMotionY - y;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    lastMotionY = y - scrollOffset[1];
                    motionEvent.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                result = super.onTouchEvent(motionEvent);

                // Whatever remains of deltaY is reported to the parent as unconsumed. Any window
                // shift it returns is folded into the event, nestedOffsetY and lastMotionY, the
                // same way as after the pre-scroll.
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    motionEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastMotionY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                result = super.onTouchEvent(motionEvent);
                stopNestedScroll();
                break;
        }

        motionEvent.recycle();
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }
}
