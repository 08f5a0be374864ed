/*
 * Slides a bottom view out of sight when content scrolls past the view's height and slides it back
 * on scroll the other way, driven by nested vertical scroll events. scrollOffset sums scroll in
 * the current direction, and the visible, hiding and showing flags keep a second animation from
 * starting while one is running. A cancelled hide starts a show, and a cancelled show starts a
 * hide.
 */
package com.eltarix.kshop.common.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.b.b_2;
import android.support.v4.view.b.c;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.eltarix.kshop.R;

/**
 * 스크롤 방향에 따라 하단 뷰를 숨기거나 다시 보여주는 CoordinatorLayout.Behavior의 서브 클래스
 */
public class QuickReturnFooterBehavior extends CoordinatorLayout.Behavior<View> {
    private static final Interpolator showInterpolator = new c();
    private static final Interpolator hideInterpolator = new b_2();

    /**
     * Scroll summed since the last change of direction; positive values come from positive
     * dyConsumed.
     */
    private int scrollOffset;
    private boolean visible = true;
    private boolean hiding;
    private boolean showing;

    public QuickReturnFooterBehavior() {
    }

    public QuickReturnFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int[] consumed) {
        // A change of direction drops the running animation and restarts the sum, so after 300px
        // one way a 5px scroll back gives -5 at once, not 295.
        if ((dyConsumed > 0 && scrollOffset < 0) || (dyConsumed < 0 && scrollOffset > 0)) {
            child.animate().cancel();
            scrollOffset = 0;
        }

        scrollOffset += dyConsumed;
        // Hides only once the sum passes the footer's height, e.g. 150px for a 120px footer, and
        // only if it is shown and not already hiding.
        if (scrollOffset > child.getHeight() && visible && !hiding) {
            hideFooter(child);
        }
        else if(scrollOffset < 0 && !visible && !showing) {
            showFooter(child);
        }
    }

    /**
     * Moves the view down by its own height; visible becomes false only when this animation ends,
     * not when it starts.
     */
    private void hideFooter(final View view) {
        ViewCompat.animate(view).setDuration(view.getResources().getInteger(R.integer.animation_duration)).translationY(view.getHeight()).setInterpolator(hideInterpolator).withLayer().setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                hiding = true;
            }

            @Override
            public void onAnimationEnd(View view) {
                hiding = false;
                visible = false;
            }

            @Override
            public void onAnimationCancel(View view) {
                hiding = false;
                showFooter(view);
            }
        }).start();
    }

    private void showFooter(View view) {
        // Set before animating so that more scroll in the same direction does not start another
        // show while this one runs.
        visible = true;

        ViewCompat.animate(view).setDuration(view.getResources().getInteger(R.integer.animation_duration)).translationY(0).setInterpolator(showInterpolator).withLayer().setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                showing = true;
            }

            @Override
            public void onAnimationEnd(View view) {
                showing = false;
            }

            @Override
            public void onAnimationCancel(View view) {
                showing = false;
                hideFooter(view);
            }
        }).start();
    }
}
