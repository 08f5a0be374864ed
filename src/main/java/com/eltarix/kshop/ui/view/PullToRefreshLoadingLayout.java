/*
 * Supplies the header shown during pull-to-refresh: a three-frame looping AnimationDrawable in the
 * header image, plus a container whose alpha moves between 0.5 and 1. initComponents builds the
 * views and the animation and then calls resetImpl, so the layout starts on the first frame and
 * dimmed. pullToRefreshImpl and resetImpl stop and rewind the animation and dim the container;
 * releaseToRefreshImpl starts the animation and brings the container to full opacity. The fades
 * run only when the enable_animation_pull_to_refresh_loading_layout resource is true.
 */
package com.eltarix.kshop.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.eltarix.kshop.R;
import com.eltarix.kshop.common.util.AppLog;

/**
 * 로딩 레이아웃
 */
public class PullToRefreshLoadingLayout extends LoadingLayout {

    private static final String TAG = "PullToRefreshLoadingLayout";

    private static final int INITIAL_INDEX = 0;
    /**
     * Frames of the loading animation in play order; index 0 is also the default image and the
     * frame the animation rewinds to.
     */
    private static final int resourceIds[] = {
        R.drawable.icon_loading01,
        R.drawable.icon_loading02,
        R.drawable.icon_loading03
    };

    /**
     * Container alpha in every state except release-to-refresh.
     */
    private static final float DEFAULT_ALPHA = 0.5f;
    private static final Interpolator IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    private static final Interpolator OUT_INTERPOLATOR = new FastOutSlowInInterpolator();

    private View vg_container;
    private AnimationDrawable animationDrawable;

    public PullToRefreshLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs, R.layout.view_pull_to_refresh_loading_layout);
    }

    private void animateInHeaderImage() {
        ViewCompat.animate(vg_container)
                .setDuration(getResources().getInteger(R.integer.animation_duration))
                .alpha(1.0f)
                .setInterpolator(IN_INTERPOLATOR)
                .withLayer()
                .start();
    }

    /**
     * Fades back to DEFAULT_ALPHA over the same resource duration as the fade-in. Both fades run
     * on a hardware layer through withLayer.
     */
    private void animateOutHeaderImage() {
        ViewCompat.animate(vg_container)
                .setDuration(getResources().getInteger(R.integer.animation_duration))
                .alpha(DEFAULT_ALPHA)
                .setInterpolator(OUT_INTERPOLATOR)
                .withLayer()
                .start();
    }

    /**
     * Lollipop and later use the overload that takes a theme, passed null here; older versions
     * have only the one-argument form.
     */
    private Drawable getDrawable(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(id, null);
        } else {
            return getResources().getDrawable(id);
        }
    }

    @Override
    protected int getDefaultDrawableResId() {
        return resourceIds[INITIAL_INDEX];
    }

    @Override
    protected void initComponents() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_2xx));
        this.vg_container = findViewById(R.id.vg_container);

        // mInnerLayout and mHeaderImage are fields of LoadingLayout, filled here from this class's
        // own layout.
        this.mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        this.mHeaderImage = (ImageView) mInnerLayout.findViewById(R.id.pull_to_refresh_image);
        if (mInnerLayout != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
            // Places the inner layout against the edge facing the content. Pulling from the end
            // puts it at the top, or at the left when horizontal. Pulling from the start, or any
            // other mode, puts it at the bottom, or at the right.
            switch (mMode) {
                case PULL_FROM_END:
                    lp.gravity = mScrollDirection == PullToRefreshBase.Orientation.VERTICAL ? Gravity.TOP : Gravity.LEFT;
                    break;
                case PULL_FROM_START:
                default:
                    lp.gravity = mScrollDirection == PullToRefreshBase.Orientation.VERTICAL ? Gravity.BOTTOM : Gravity.RIGHT;
                    break;
            }
        }

        this.animationDrawable = new AnimationDrawable();
        // Every frame lasts the same resource interval, and setOneShot(false) makes the sequence
        // loop until it is stopped.
        final int interval = getResources().getInteger(R.integer.pull_to_refresh_loading_frame_animation_interval);
        for (int resId : resourceIds) {
            animationDrawable.addFrame(getDrawable(resId), interval);
        }
        animationDrawable.setOneShot(false);
        mHeaderImage.setImageDrawable(animationDrawable);

        // Must come after the animation is created, since resetImpl reads animationDrawable.
        resetImpl();
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
        AppLog.d(TAG, "onLoadingDrawableSet.");
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
    }

    @Override
    protected void pullToRefreshImpl() {
        AppLog.d(TAG, "pullToRefreshImpl.");

        // Rewinds only when the animation is running; a stopped animation keeps whatever frame it
        // stopped on.
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(INITIAL_INDEX);
        }

        if (getResources().getBoolean(R.bool.enable_animation_pull_to_refresh_loading_layout)) {
            animateOutHeaderImage();
        }
    }

    @Override
    protected void refreshingImpl() {
        AppLog.d(TAG, "refreshingImpl.");
    }

    @Override
    protected void releaseToRefreshImpl() {
        AppLog.d(TAG, "releaseToRefreshImpl.");

        if (!animationDrawable.isRunning()) {
            // Sets the drawable again before starting, in case the image view was given another
            // drawable after initComponents.
            mHeaderImage.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }

        if (getResources().getBoolean(R.bool.enable_animation_pull_to_refresh_loading_layout)) {
            animateInHeaderImage();
        }
    }

    @Override
    protected void resetImpl() {
        AppLog.d(TAG, "resetImpl.");

        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(INITIAL_INDEX);
        }

        if (getResources().getBoolean(R.bool.enable_animation_pull_to_refresh_loading_layout)) {
            // Sets alpha directly instead of fading, so a reset shows the dimmed state at once.
            vg_container.setAlpha(DEFAULT_ALPHA);
        }
    }
}
