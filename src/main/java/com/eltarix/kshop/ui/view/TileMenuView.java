/*
 * Shows a menu tile built from the view_drawer_tile_item layout, with a background, an icon, an
 * optional count badge and an optional alarm image. The constructor inflates the children and
 * reads the TileMenu attributes into fields. onFinishInflate then looks up the children and
 * applies those fields, so the setters that touch child views depend on it having run. The count
 * badge and the alarm are exclusive, because showCount turns showAlarm off.
 */
package com.eltarix.kshop.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltarix.kshop.R;

/**
 * 타일 메뉴
 */
public class TileMenuView extends FrameLayout {

    private View backgroundView;
    private ImageView iconView;
    private View countContainer;
    private TextView countText;
    private ImageView alarmView;

    private Drawable backgroundDrawable;
    private Drawable iconDrawable;
    private boolean showCount;
    private int tileCount;
    private boolean hideZeroCount;
    /**
     * When positive, counts at or above this value are shortened; 0 turns shortening off.
     */
    private int ellipsisCount;
    private boolean showAlarm;
    /**
     * showAlarm decides whether the alarm can appear at all; alarmVisible sets its initial
     * visibility.
     */
    private boolean alarmVisible;

    public TileMenuView(Context context) {
        this(context, null);
    }

    public TileMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_drawer_tile_item, this);

        // Indexes below are positions in R.styleable.TileMenu.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TileMenu);
        if (a.hasValue(0)) {
            this.backgroundDrawable = a.getDrawable(0);
        }
        if (a.hasValue(1)) {
            this.iconDrawable = a.getDrawable(1);
        }
        this.showCount = a.getBoolean(2, false);
        this.tileCount = a.getInteger(3, 0);
        // When the attribute is absent, the count_zero_gone resource decides.
        this.hideZeroCount = a.getBoolean(4, getResources().getBoolean(R.bool.count_zero_gone));
        this.ellipsisCount = a.getInteger(5, 0);
        this.showAlarm = a.getBoolean(6, false);
        this.alarmVisible = a.getBoolean(7, false);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backgroundView = findViewById(R.id.vg_background);
        iconView = (ImageView) findViewById(R.id.iv_image);
        countContainer = findViewById(R.id.vg_count);
        countText = (TextView) findViewById(R.id.tv_count);
        alarmView = (ImageView) findViewById(R.id.iv_alarm);

        if (backgroundDrawable != null) {
            backgroundView.setBackground(backgroundDrawable);
        }
        if (iconDrawable != null) {
            iconView.setBackground(iconDrawable);
        }

        if (showCount) {
            // The count wins, which also turns every later setAlarm call into a no-op.
            showAlarm = false;
            setTileCount(tileCount);
        } else {
            countContainer.setVisibility(View.GONE);
        }

        if (showAlarm) {
            setAlarm(alarmVisible);
        } else {
            alarmView.setVisibility(View.GONE);
        }

    }

    public void setAlarm(boolean showAlarm) {
        // The field showAlarm decides whether anything happens; the parameter only picks visible
        // or gone.
        if (this.showAlarm) {
            alarmView.setVisibility(showAlarm ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks go to the background child rather than to this FrameLayout, so the listener
        // receives that child as its view.
        backgroundView.setOnClickListener(l);
    }

    public void setTileCount(int count) {
        // Without showCount the call does nothing and the badge stays gone.
        if (showCount) {
            if (hideZeroCount && count == 0) {
                countContainer.setVisibility(View.GONE);
            } else {
                countContainer.setVisibility(View.VISIBLE);

                // With ellipsisCount 100, a count of 99 shows "99", while 100 or 150 show "99+".
                String text = ( ellipsisCount > 0 && ellipsisCount <= count ) ? String.format("%d+", ellipsisCount-1) : String.valueOf(count);
                countText.setText(text);
            }
        }
    }
}
