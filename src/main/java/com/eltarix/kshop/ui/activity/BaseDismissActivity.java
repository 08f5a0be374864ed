package com.eltarix.kshop.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eltarix.kshop.ui.view.DragDismissLayout;

/**
 * The base of the oldest line's screens that a drag closes: the screen's layout sits in a
 * DragDismissLayout over a background, and a drag past the dismiss distance finishes the screen.
 * A screen sets the background (setupBackground, or setDimBackground), the drag layout
 * (setupDragLayout, or configureDragLayout) and, if it likes, the distance and the content height.
 */
public class BaseDismissActivity extends BaseActivity {

    /** The height of the drag layout; the whole screen by default. */
    protected int getContentHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected void setupBackground(View backgroundView) {
        setDimBackground(backgroundView);
    }

    protected void setDimBackground(View backgroundView) {
    }

    protected void setupDragLayout(DragDismissLayout dragLayout) {
        configureDragLayout(dragLayout);
    }

    protected void configureDragLayout(DragDismissLayout dragLayout) {
    }

    /** The drag that closes the screen, in pixels; 0 or less keeps the layout's own. */
    protected int getDismissDistance() {
        return 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        FrameLayout root = new FrameLayout(this);
        View background = new View(this);
        root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setupBackground(background);

        DragDismissLayout dragLayout = new DragDismissLayout(this);
        getLayoutInflater().inflate(layoutResID, dragLayout, true);
        root.addView(dragLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContentHeight()));
        setupDragLayout(dragLayout);
        if (getDismissDistance() > 0) {
            dragLayout.setDragDismissDistance(getDismissDistance());
        }
        dragLayout.addDragListener(new DragDismissLayout.DragListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        super.setContentView(root);
    }
}
