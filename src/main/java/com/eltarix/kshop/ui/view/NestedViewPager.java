/*
 * A ViewPager that, while deciding whether to intercept touches, also acts as a nested scrolling
 * child so vertical finger movement is offered to a nested scrolling parent. onInterceptTouchEvent
 * starts a vertical nested scroll on down, passes each move first to dispatchNestedPreScroll and
 * the remainder to dispatchNestedScroll, and stops it on up, cancel or a second pointer; all
 * nested calls go through childHelper.
 */
package com.eltarix.kshop.ui.view;

import android.content.Context;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * NestedScrollView Child Viewpager 가 존재하는경우 Pager scroll 이동시
 * 부모의 NestedScrollview 까지 Scroll 이동시키기 위한 처리
 */
public class NestedViewPager extends ViewPager {
    private NestedScrollingChildHelper childHelper;

    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private int nestedOffsetY;
    private int lastY;

    public NestedViewPager(Context context) {
        this(context, null);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    /**
     * An IllegalArgumentException from ViewPager's own intercept is printed and treated as not
     * intercepting.
     */
    private boolean interceptSuper(MotionEvent event) {
        boolean intercepted = false;
        try {
            intercepted = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException argErr) {
            argErr.printStackTrace();
        }
        return intercepted;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int
            dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;
        // With two or more pointers the event goes to ViewPager unshifted and any nested scroll is
        // stopped.
        if (event.getPointerCount() >= 2) {
            ret = interceptSuper(event);
            stopNestedScroll();
        } else {
            // A copy is shifted and recycled at the end so the caller's event keeps its
            // coordinates; nestedOffsetY, reset on each down, adds back the accumulated window
            // offset.
            MotionEvent vtev = MotionEvent.obtain(event);
            final int action = MotionEventCompat.getActionMasked(vtev);
            if (action == MotionEvent.ACTION_DOWN) {
                nestedOffsetY = 0;
            }
            // currentY is read before the shift, so lastY tracks raw event coordinates.
            final int currentY = (int) vtev.getY();
            vtev.offsetLocation(0, nestedOffsetY);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    ret = interceptSuper(vtev);
                    lastY = currentY;
                    startNestedScroll(SCROLL_AXIS_VERTICAL);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Positive deltaY means the finger moved up. By the parameter order of
                    // dispatchNestedPreScroll, scrollOffset receives what the parent consumed and
                    // scrollConsumed the window offset. Example: y 200 to 180 gives 20; if the
                    // parent takes 8, 12 is passed on as unconsumed.
                    int deltaY = lastY - currentY;
                    if (dispatchNestedPreScroll(0, deltaY, scrollOffset, scrollConsumed)) {
                        deltaY -= scrollOffset[1];
                        lastY = currentY - scrollConsumed[1];
                        vtev.offsetLocation(0, -scrollConsumed[1]);
                        nestedOffsetY += scrollConsumed[1];
                    }
                    // The intercept decision comes only from ViewPager; the nested calls only
                    // shift the copy and lastY.
                    ret = interceptSuper(vtev);
                    if (dispatchNestedScroll(0, scrollConsumed[1], 0, deltaY, scrollConsumed)) {
                        vtev.offsetLocation(0, scrollConsumed[1]);
                        nestedOffsetY += scrollConsumed[1];
                        lastY -= scrollConsumed[1];
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ret = interceptSuper(vtev);
                    stopNestedScroll();
                    break;
            }
            vtev.recycle();
        }
        return ret;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

}
