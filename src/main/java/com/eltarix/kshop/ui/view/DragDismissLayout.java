/*
 * A RelativeLayout that follows vertical nested scrolls from a scrolling child and drags itself
 * along with them. onNestedPreScroll and onNestedScroll feed dy into onDrag, which adds it to
 * totalDrag, moves the view by a log-damped distance and, past dismissDistance, shrinks scale and
 * alpha; registered DragListeners hear each handled step. onStopNestedScroll then either reports a
 * dismiss when totalDrag reached dismissDistance or animates back and clears the drag state.
 */
package com.eltarix.kshop.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.eltarix.kshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 드래깅시 창닫기 변환 View (nested scrolling 가능한 View 를 child 로 가진다, RecyclerView, NestedScrollView 등)
 *
 */
public class DragDismissLayout extends RelativeLayout {
    /**
     * True only when dismissAlpha differs from 1, set from attribute 4 or setDragDismissAlpha;
     * gates the alpha change in onDrag.
     */
    private boolean alphaEnabled;
    /**
     * 스크롤시 화면바꿈 리스너 인터페이스 abstract class
     */
    public static abstract class DragListener {
        public void onDismiss() {

        }

        public void onDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset, float
                rawOffsetPixels) {

        }
    }

    private static int defaultDragDirection = 0x4;
    /**
     * Stays Float.MAX_VALUE unless attribute 0, setDragDismissDistance or a positive
     * dismissFraction in onSizeChanged sets it; at that value distanceRatio + 1f rounds to 1, so
     * the view does not move and dismiss is never reached.
     */
    private float dismissDistance = Float.MAX_VALUE;
    private float dismissFraction = -1f; // fraction of height
    private float dragAnimateFactor = 1f;
    private float dismissScale = 1f;
    private boolean scaleEnabled = false;
    private float dismissAlpha = 1f;
    private float dragElasticity = 0.8f;
    /**
     * Signed sum of handled dy since the drag began; its sign compared with draggingUp or
     * draggingDown detects a drag crossing back over the start.
     */
    private float totalDrag;
    private int dragDirection = defaultDragDirection;
    /**
     * At most one of draggingDown and draggingUp is set; the first handled non-zero dy picks it
     * and it sticks until a reset.
     */
    private boolean draggingDown = false;
    private boolean draggingUp = false;
    private boolean enableDragDismiss = true;
    private List<DragListener> dragListeners;

    public DragDismissLayout(Context context) {
        this(context, null, 0);
    }

    public DragDismissLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragDismissLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 속성 index - 0: distance, 1: fraction, 2: animate factor, 3: scale, 4: alpha, 5: elasticity, 6: direction
        TypedArray a = getContext().obtainStyledAttributes
                (attrs, R.styleable.DragDismissLayout, 0, 0);
        // Attribute 0 wins over 1: a fraction is read only when no distance is given, and it is
        // turned into pixels later in onSizeChanged.
        if (a.hasValue(0)) {
            dismissDistance = a.getDimensionPixelSize(0, 0);
        } else if (a.hasValue(1)) {
            dismissFraction = a.getFloat(1, dismissFraction);
        }

        if (a.hasValue(2)) {
            dragAnimateFactor = a.getFloat(2, 1f);
        }

        if (a.hasValue(3)) {
            dismissScale = a.getFloat(3, dismissScale);
            scaleEnabled = dismissScale != 1f;
        }

        if (a.hasValue(4)) {
            dismissAlpha = a.getFloat(4, dismissAlpha);
            alphaEnabled = dismissAlpha != 1f;
        }

        if (a.hasValue(5)) {
            dragElasticity = a.getFloat(5, dragElasticity);
        }

        // Read without the check in setDragDirection, so an unknown value lands in onDrag's
        // default case and all drags are handled.
        dragDirection = a.getInt(6, 0x4);

        a.recycle();
    }

    /**
     * Listener 등록
     * @param listener
     */
    public void addDragListener(DragListener listener) {
        if (dragListeners == null) {
            dragListeners = new ArrayList<>();
        }
        dragListeners.add(listener);
    }

    public float getDragAnimateFactor() {
        return dragAnimateFactor;
    }

    public int getDragDirection() {
        return dragDirection;
    }

    public float getDragDismissAlpha() {
        return dismissAlpha;
    }

    public float getDragDismissDistance() {
        return dismissDistance;
    }

    public float getDragDismissFraction() {
        return dismissFraction;
    }

    public float getDragDismissScale() {
        return dismissScale;
    }

    public float getDragElasticity() {
        return dragElasticity;
    }

    private void notifyDismiss() {
        if (dragListeners != null && !dragListeners.isEmpty()) {
            for (DragListener listener : dragListeners) {
                listener.onDismiss();
            }
        }
    }

    private void notifyDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset,
                            float rawOffsetPixels) {
        if (dragListeners != null && !dragListeners.isEmpty()) {
            for (DragListener listener : dragListeners) {
                listener.onDrag(elasticOffset, elasticOffsetPixels, rawOffset, rawOffsetPixels);
            }
        }
    }

    /**
     * View 이동에 따른 Animation 처리
     * @param dy
     */
    private void onDrag(int dy) {
        // Positive dy starts draggingDown and negative starts draggingUp; the one-way cases still
        // let a drag already started in their direction continue when dy reverses.
        switch (dragDirection) {
            case 0x1: // don't handle drags
                return;
            case 0x3: // handle up drags only
                if (draggingDown || (!draggingUp && dy >= 0)) return;
                break;
            case 0x2: // handle down drags only
                if (draggingUp || (!draggingDown && dy <= 0)) return;
                break;
            default: // implicitly 0x4 - handle all drags
                break;
        }

        totalDrag += dy;
        if (dy < 0 && !draggingDown && !draggingUp) {
            draggingUp = true;
            // The pivot is picked once per drag: bottom edge when the first dy was negative, top
            // edge when it was positive.
            if (scaleEnabled) {
                setPivotY(getHeight());
            }
        } else if (dy > 0 && !draggingUp && !draggingDown) {
            draggingDown = true;
            if (scaleEnabled) {
                setPivotY(0f);
            }
        }

        // Example with dismissDistance 100 and elasticity 0.8: totalDrag 90 gives ratio 0.9,
        // log10(1.9) ≈ 0.279 and a translation of about 22.3 px, negative while draggingDown, so
        // the view lags well behind the finger.
        float distanceRatio = Math.abs(totalDrag) / dismissDistance;
        float elasticMagnitude = (float) Math.log10(distanceRatio + 1f);
        float elasticDistance = elasticMagnitude * dismissDistance * dragElasticity;
        float rawY = draggingDown ? -elasticDistance : elasticDistance;
        setTranslationY(rawY);

        // dismiss 거리를 넘어선 만큼 scale / alpha 변화량을 구한다 (최대 1)
        if (scaleEnabled || alphaEnabled) {
            // Zero up to ratio 1, then rises toward 1: with dragAnimateFactor 1, ratio 1.25 gives
            // -1/0.75 + 2 ≈ 0.667 and ratio 1.5 gives exactly 1; dismissScale 0.3 at 0.667 yields
            // scale 0.8.
            float translateFactor = distanceRatio > 1f ? -1f / (dragAnimateFactor * (distanceRatio - 1f)
                    + 0.5f) + 2f : 0f;
            translateFactor = Math.min(translateFactor, 1f);

            if (scaleEnabled) {
                float scale = distanceRatio > 1f ? 1f - (dismissScale * translateFactor) : 1f;
                setScaleX(scale);
                setScaleY(scale);
            }

            if (alphaEnabled) {
                float alpha = distanceRatio > 1f ? 1f - (dismissAlpha * translateFactor) : 1f;
                setAlpha(alpha);
            }
        }

        float elasticOffset = 0f;
        // Crossing back past the start resets everything, so the next dy begins a fresh drag and
        // listeners receive zero for every argument but the clamped ratio.
        if ((draggingUp && totalDrag >= 0) || (draggingDown && totalDrag <= 0)) {
            // reset
            totalDrag = rawY = 0f;
            draggingDown = draggingUp = false;
            setTranslationY(0f);
            setScaleX(1f);
            setScaleY(1f);
            setAlpha(1f);
        } else {
            elasticOffset = elasticMagnitude;
        }

        // Arguments: log-damped magnitude, translation in pixels, ratio clamped to 1, and raw
        // totalDrag.
        notifyDrag(elasticOffset, rawY, Math.min(1f, distanceRatio), totalDrag);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Drags are taken only while the child reports scrollY 0.
        if (target.getScrollY() == 0) {
            onDrag(dy);
        }

        // We should always consume all of the scroll in the y direction
        consumed[1] = dy;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (target.getScrollY() == 0) {
            onDrag(dyUnconsumed);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a positive fraction overrides dismissDistance, and only here, so
        // setDragDismissFraction takes effect on the next size change; example: height 1000 and
        // fraction 0.25 give 250.
        if (dismissFraction > 0f) {
            dismissDistance = h * dismissFraction;
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // only vertical nested scrolls are handled
        return enableDragDismiss && (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(View child) {
        // A dismiss keeps the dragged transform and totalDrag as they are, and listeners decide
        // what follows. Otherwise the settle time shrinks with distance: 50 of 100 gives (1 - 0.5)
        // × 250 = 125 ms.
        final float absDistance = Math.abs(totalDrag);
        if (absDistance >= dismissDistance) {
            notifyDismiss();
        } else { // settle back to natural position
            animate()
                    .translationY(0f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration((long) ((1f - absDistance / dismissDistance) * 250f))
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .setListener(null)
                    .start();
            totalDrag = 0f;
            draggingDown = draggingUp = false;
            notifyDrag(0, 0, 0, 0);
        }
    }

    public void setDragAnimateFactor(float dragAnimateFactor) {
        this.dragAnimateFactor = dragAnimateFactor;
    }

    public void setDragDirection(int flags) {
        // sanitise it
        switch (flags) {
            case 0x1:
            case 0x2:
            case 0x3:
            case 0x4:
                break;
            default:
                flags = defaultDragDirection;
        }
        dragDirection = flags;
    }

    public void setDragDismissAlpha(float dismissAlpha) {
        this.dismissAlpha = dismissAlpha;
        this.alphaEnabled = dismissAlpha != 1f;
    }

    public void setDragDismissDistance(float dismissDistance) {
        this.dismissDistance = dismissDistance;
    }

    public void setDragDismissFraction(float dismissFraction) {
        this.dismissFraction = dismissFraction;
    }

    public void setDragDismissScale(float dismissScale) {
        this.dismissScale = dismissScale;
        this.scaleEnabled = dismissScale != 1f;
    }

    public void setDragElasticity(float dragElasticity) {
        this.dragElasticity = dragElasticity;
    }

    public void setEnableDragDismiss(boolean enableDragDismiss) {
        this.enableDragDismiss = enableDragDismiss;
    }

}
