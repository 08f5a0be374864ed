/*
 * A CoordinatorLayout behavior that slides the attached view down by its own height when the user
 * scrolls down more than that height, and slides it back once they scroll up more than 300 pixels.
 * Vertical nested-scroll deltas are summed in scrollOffset, and the flags isShown, isShowing and
 * isHiding stop an animation from being restarted while it runs. Each show or hide also publishes
 * a name/result map to the AuthObservable singleton. When a running animation is cancelled, its
 * listener starts the opposite one.
 */
package com.eltarix.kshop.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.eltarix.kshop.R;
import com.eltarix.kshop.model.analytics.TrackingKey;

import java.util.LinkedHashMap;
import java.util.Map;

import observer.AuthObservable;

public final class QuickReturnFooterBehavior extends CoordinatorLayout.Behavior<View> {
    public static final Companion Companion = new Companion();

    private static final LinearOutSlowInInterpolator showInterpolator = new LinearOutSlowInInterpolator();
    private static final FastOutSlowInInterpolator hideInterpolator = new FastOutSlowInInterpolator();

    /**
     * The view counts as shown when attached. This turns false only when a hide animation ends,
     * but turns true as soon as show is called.
     */
    private boolean isShown = true;
    private boolean isShowing;
    private boolean isHiding;

    /**
     * Pixels scrolled in the current direction: positive is down, negative is up.
     */
    private int scrollOffset;

    public QuickReturnFooterBehavior() {
        super();
    }
    public QuickReturnFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void show(final View view, final long duration) {
        Map<String, String> map  = new LinkedHashMap<>();
        map.put("name", TrackingKey.BOTTOM_VISIBLE.name());
        map.put("result", "show");

        AuthObservable.Companion.getInstance().updateValue(map);

        isShown = true;
        // The view is made visible before sliding back, so it appears even if its visibility had
        // been changed elsewhere.
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view)
                .setDuration(duration)
                .translationY(0)
                .setInterpolator(showInterpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationCancel(View view) {
                        isShowing = false;
                        // A cancelled show is followed by a hide with the same duration.
                        hide(view, duration);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        isShowing = false;
                    }

                    @Override
                    public void onAnimationStart(View view) {
                        isShowing = true;
                    }
                })
                .start();
    }

    public final void hide(final View view, final long duration) {
        Map<String, String> map  = new LinkedHashMap<>();
        map.put("name", TrackingKey.BOTTOM_VISIBLE.name());
        map.put("result", "hide");

        AuthObservable.Companion.getInstance().updateValue(map);

        ViewCompat.animate(view)
                .setDuration(duration)
                .translationY(view.getHeight())
                .setInterpolator(hideInterpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationCancel(View view) {
                        isHiding = false;
                        // A cancelled hide is followed by a show with the same duration.
                        show(view, duration);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        isHiding = false;
                        // The view counts as hidden only after the slide finishes, so a hide cut
                        // short leaves isShown true.
                        isShown = false;
                    }

                    @Override
                    public void onAnimationStart(View view) {
                        isHiding = true;
                    }
                })
                .start();

    }
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View view, View directTargetChild, View target,
                                       int axes) {
        // We only care it is a vertical scroll that has started
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * The behavior never writes to consumed, so the scrolling view still receives every delta.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy,
                                  int[] consumed) {
        // When the scroll direction changes, any running animation is cancelled and the count
        // restarts from zero. For example, offset 120 followed by dy -20 resets to 0 and then
        // becomes -20.
        if ((dy > 0 && scrollOffset < 0) || (dy < 0 && scrollOffset > 0)) {
            child.animate().cancel();
            scrollOffset = 0;
        }
        scrollOffset += dy;

        // With a 150 px view and steps of dy 40, the offset goes 40, 80, 120, 160, and the hide
        // fires at 160. The offset is not reset afterwards, but isShown stays true only until the
        // hide ends, and isHiding blocks repeats in the meantime.
        if (scrollOffset > child.getHeight() && isShown && !isHiding) {
            // The duration comes from an integer resource, read through the scrolling target's
            // resources.
            hide(child, target.getResources().getInteger(R.integer.animation_duration));
        } else if (scrollOffset < -300 && !isShown && !isShowing) {
            show(child, target.getResources().getInteger(R.integer.animation_duration));
            // Resetting here means further upward scrolling starts from zero again.
            scrollOffset = 0;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
