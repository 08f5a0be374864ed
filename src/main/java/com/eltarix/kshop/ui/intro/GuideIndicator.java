/*
 * A page-indicator dot that inflates view_guide_indicator into itself. Every constructor inflates
 * the layout, so the selected and unselected children exist before select is called. Calling
 * select switches which of the two is shown.
 */
package com.eltarix.kshop.ui.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.eltarix.kshop.R;

public final class GuideIndicator extends FrameLayout {

    public GuideIndicator(Context context) {
        super(context);
        initView();
    }

    public GuideIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GuideIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_guide_indicator, this, true);
    }

    /**
     * Exactly one of the two child views is visible afterwards. INVISIBLE keeps the hidden one's
     * space, so the indicator's size does not change when the selection changes.
     */
    public final void select(boolean selected) {
        if (selected) {
            findViewById(R.id.selected).setVisibility(VISIBLE);
            findViewById(R.id.unselected).setVisibility(INVISIBLE);
        } else {
            findViewById(R.id.selected).setVisibility(INVISIBLE);
            findViewById(R.id.unselected).setVisibility(VISIBLE);
        }
    }
}
