// Stands in for the pull-to-refresh library's loading header (the modified copy the app shipped):
// a header the layout shows above its view while pulled, told of each state of the pull.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Each public pull-state call passes straight to the matching subclass hook; the constructor
 * inflates layoutId into this view, then calls initComponents, then gives the default drawable to
 * onLoadingDrawableSet.
 */
public abstract class LoadingLayout extends FrameLayout {
    protected FrameLayout mInnerLayout;
    protected ImageView mHeaderImage;
    protected final PullToRefreshBase.Mode mMode;
    protected final PullToRefreshBase.Orientation mScrollDirection;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
                         TypedArray attrs, int layoutId) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;
        LayoutInflater.from(context).inflate(layoutId, this);
        initComponents();
        onLoadingDrawableSet(context.getDrawable(getDefaultDrawableResId()));
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void initComponents();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();

    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        refreshingImpl();
    }

    public final void reset() {
        resetImpl();
    }
}
