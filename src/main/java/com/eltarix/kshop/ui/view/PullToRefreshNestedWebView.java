/*
 * Wraps a NestedWebView in the pull-to-refresh base l. A refresh reloads the page, and the web
 * view's scroll position decides whether it is at its top or bottom. Both constructors finish with
 * initRefreshView, which reads resource flags and registers the shared listener. a(float, int) can
 * replace the base pull distance with a square-root curve.
 */
package com.eltarix.kshop.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.l;
import com.eltarix.kshop.R;

public class PullToRefreshNestedWebView extends l<NestedWebView> {

    /**
     * One stateless instance shared by all views, registered through setOnRefreshListener; its
     * callback reloads the page of the view it receives.
     */
    private static final l.c<NestedWebView> refreshListener = new l.c<NestedWebView>() {
        @Override
        public void a(l<NestedWebView> refreshView) {
            refreshView.getRefreshableView().reload();
        }
    };

    private float magneticRatio;

    public PullToRefreshNestedWebView(Context context) {
        super(context);
        initRefreshView();
    }

    public PullToRefreshNestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRefreshView();
    }

    private void initRefreshView() {
        final boolean isAfterCloseLoadingView = getResources().getBoolean(R.bool.after_close_pull_to_refresh_loading);
        final boolean showViewWhileRefreshing = getResources().getBoolean(R.bool.is_show_loading_view_while_refreshing);
        // Equivalent to showViewWhileRefreshing && !isAfterCloseLoadingView, so
        // after_close_pull_to_refresh_loading set to true forces false whatever the other flag
        // says.
        setShowViewWhileRefreshing(isAfterCloseLoadingView || !showViewWhileRefreshing ? false : true);
        setOnRefreshListener(refreshListener);

        this.magneticRatio = 0.5f;
    }

    @Override
    protected int a(float delta, int maxDistance) {
        if (getResources().getBoolean(R.bool.enable_magnetic_effect_pull_to_refresh_loading_layout)) {
            if (delta > 0) {
                // Below delta = maxDistance / (getFriction() × magneticRatio) the pull follows the
                // finger; beyond that it grows as a square root. With that divisor at 1 and
                // maxDistance 400, delta 100 stays 100, but delta 900 gives sqrt(360000) = 600.
                // Negative deltas are mirrored, and zero falls through to super.a.
                return (int)Math.min(delta, Math.sqrt((delta * maxDistance) / (getFriction() * magneticRatio)));
            } else if (delta < 0) {
                return (int)Math.max(delta, -1.0 * Math.sqrt((-1.0f * delta * maxDistance) / (getFriction() * magneticRatio)));
            }
        }

        return super.a(delta, maxDistance);
    }

    @Override
    protected NestedWebView a(Context context, AttributeSet attrs) {
        return createNestedWebView(context, attrs);
    }

    @Override
    protected void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        getRefreshableView().restoreState(savedInstanceState);
    }

    /**
     * Overridable hook for supplying another NestedWebView subclass.
     */
    protected NestedWebView createNestedWebView(Context context, AttributeSet attrs) {
        return new NestedWebView(context, attrs);
    }

    @Override
    protected void b(Bundle outState) {
        super.b(outState);
        getRefreshableView().saveState(outState);
    }

    @Override
    protected boolean d() {
        // Converts the content height to pixels: 1000 × 1.5 gives 1500, so with a view height of
        // 800 this returns true once scrollY reaches 700.
        int contentHeight = (int) Math.floor(getRefreshableView().getContentHeight() * getRefreshableView().getScale());
        return getRefreshableView().getScrollY() >= contentHeight - getRefreshableView().getHeight();
    }

    @Override
    protected boolean e() {
        // True only at the very top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    public l.f getPullToRefreshScrollDirection() {
        return l.f.VERTICAL;
    }

    /**
     * A smaller ratio pushes the square-root threshold further out, so the pull stays linear for
     * longer.
     */
    public void setMagneticRatio(float magneticRatio) {
        this.magneticRatio = magneticRatio;
    }
}
