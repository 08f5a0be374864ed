// Stands in for the pull-to-refresh library (a modified copy the app shipped; no registry serves it):
// a layout around one refreshable view that, pulled down at its top, slides and asks for a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public enum Orientation { VERTICAL, HORIZONTAL }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    /** Whether the view is scrolled to its end, where a pull from the end may begin. */
    protected abstract boolean F();

    /** Whether the view is scrolled to its start, where a pull from the start may begin. */
    protected abstract boolean G();

    /** Restores the subclass's state from the saved bundle. */
    protected void H(Bundle savedInstanceState) {
    }

    /** Saves the subclass's state into the bundle. */
    protected void I(Bundle saveState) {
    }

    /** How far the view moves for a pull of [motion] pixels over a view [itemDimension] high. */
    protected int x(float motion, int itemDimension) {
        return Math.round(motion / getFriction());
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public float getFriction() {
        return 2.0f;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** This stand-in shows no header view while refreshing, whatever is asked. */
    public final void setShowViewWhileRefreshing(boolean show) {
    }

    /** Whether the page is the home page; the stand-in pulls the same either way. */
    public final void isCallFromHome(boolean fromHome) {
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        scrollTo(0, 0);
    }

    private boolean canPullFromStart() {
        return !refreshing && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && G();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPullFromStart() && event.getY() - downY > touchSlop) pulling = true;
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, -x(Math.max(0f, event.getY() - downY), getHeight()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                boolean far = -getScrollY() > getHeight() / 8;
                scrollTo(0, 0);
                if (far && event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    refreshing = true;
                    listener.onRefresh(this);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        I(bundle);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            H(bundle);
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
