/*
 * Keeps a child view of a CoordinatorLayout directly above or below another view, found by id, by
 * copying that view's height and vertical translation into the child's translationY whenever the
 * layout reports the anchor changed. The anchor id and mode come from the Anchor XML attributes;
 * otherwise there is no anchor and top mode is used.
 */
package com.eltarix.kshop.common.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.eltarix.kshop.R;

/**
 * 다른 UI 컴포넌트에 앵커된 위치에 배치되는 Behavior
 */
public class AnchorBehavior extends CoordinatorLayout.Behavior<View> {
    /** Anchor View 위치 : 위 */
    private static final int ANCHOR_TOP = 1;
    /** Anchor View 위치 : 아래 */
    private static final int ANCHOR_BOTTOM = 2;

    /**
     * Resource id of the anchor view; View.NO_ID turns repositioning off.
     */
    private final int anchorId;
    /**
     * ANCHOR_TOP or ANCHOR_BOTTOM; any other value leaves the child untouched.
     */
    private final int anchorMode;

    /**
     * 기본 생성자
     */
    public AnchorBehavior() {
        anchorId = View.NO_ID;
        anchorMode = ANCHOR_TOP;
    }

    /**
     * AnchorBehavior의 생성자
     *
     * @param context 컨텍스트
     * @param attrs 사용자 정의 XML 속성
     */
    public AnchorBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Anchor);

        // 0 : anchor id, 1 : anchor mode
        anchorId = a.getResourceId(0, View.NO_ID);
        anchorMode = a.getInteger(1, ANCHOR_TOP);

        a.recycle();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency.getId() == anchorId;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean result = false;

        if (anchorId != View.NO_ID) {
            switch (anchorMode) {
                case ANCHOR_TOP:
                    // Example: an anchor 120px tall with translationY 30 gives the child -120 + 30
                    // = -90, so the child sits one anchor height up and follows the anchor as it
                    // slides.
                    child.setTranslationY(-dependency.getHeight() + dependency.getTranslationY());
                    result = true;
                    break;

                case ANCHOR_BOTTOM:
                    child.setTranslationY(dependency.getHeight() + dependency.getTranslationY());
                    result = true;
                    break;
            }
        }

        // True only when the child's translation was set, which tells CoordinatorLayout the child
        // moved.
        return result;
    }
}
