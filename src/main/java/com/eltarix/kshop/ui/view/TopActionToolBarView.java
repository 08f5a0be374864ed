/*
 * Fills a Toolbar with menu, logo, search and cart buttons and a cart count badge, all taken from
 * view_top_action_tool_bar. Every constructor inflates the layout, looks up the children and reads
 * the badge settings from resources. onFinishInflate then sets an initial count of zero.
 */
package com.eltarix.kshop.ui.view;

import android.content.Context;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltarix.kshop.R;

public class TopActionToolBarView extends Toolbar {

    private ImageButton menuButton;
    private ImageButton logoButton;
    private ImageButton searchButton;
    private ImageButton cartButton;
    private View cartCountContainer;
    private TextView cartCountText;

    private boolean hideZeroCount;
    private int ellipsisCount;

    public TopActionToolBarView(Context context) {
        super(context);

        initViews(context);
    }

    public TopActionToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public TopActionToolBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, so the toolbar supplies the layout parameters; the view is
        // then added as a child.
        View topActionToolBarView = inflater.inflate(R.layout.view_top_action_tool_bar, this, false);
        addView(topActionToolBarView);

        menuButton = (ImageButton) findViewById(R.id.ib_top_menu);
        logoButton = (ImageButton) findViewById(R.id.ib_logo);
        searchButton = (ImageButton) findViewById(R.id.ib_top_search);
        cartButton = (ImageButton) findViewById(R.id.ib_top_cart);
        cartCountContainer = findViewById(R.id.vg_count);
        cartCountText = (TextView) findViewById(R.id.tv_count);

        hideZeroCount = getResources().getBoolean(R.bool.count_zero_gone);
        ellipsisCount = getResources().getInteger(R.integer.count_over_ellipsis);

        // Removes the Toolbar's default start and end insets so the custom layout reaches both
        // edges.
        setContentInsetsAbsolute(0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Starts at 0, which hides the badge when count_zero_gone is true and otherwise shows "0".
        setCartCount(0);
    }

    public void setCartCount(int count) {
        if (hideZeroCount && count == 0) {
            cartCountContainer.setVisibility(View.GONE);
        } else {
            cartCountContainer.setVisibility(View.VISIBLE);

            // With count_over_ellipsis at 100, counts of 100 and above show "99+"; a value of 0 or
            // less always shows the plain number.
            String text = ( ellipsisCount > 0 && ellipsisCount <= count ) ? String.format("%d+", ellipsisCount-1) : String.valueOf(count);
            cartCountText.setText(text);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        menuButton.setOnClickListener(l);
        logoButton.setOnClickListener(l);
        searchButton.setOnClickListener(l);
        cartButton.setOnClickListener(l);
    }

}
