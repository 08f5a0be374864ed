/*
 * Row of page lamps that mirrors a ViewPager's current page and lets a tap on a lamp move the
 * pager. setupWithViewPager builds one lamp per adapter item through the current LampBuilder and
 * hooks pageChangeListener so onPageSelected drives selectPosition, which flips each lamp's
 * selected state. LampHolder fades between two stacked views when its state changes;
 * setLampBuilder rebuilds the lamps if a pager is still held.
 */
package com.eltarix.kshop.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eltarix.kshop.R;
import com.eltarix.kshop.common.util.IntentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Banner, ViewPager 등에 연동되는 페이지표시자
 */
public class IndicatorView extends LinearLayoutCompat {
    /**
     * Held weakly so the indicator does not keep the pager reachable; every use checks get() for
     * null.
     */
    private WeakReference<ViewPager> pagerRef;
    private LampBuilder lampBuilder;
    /**
     * Index i holds the lamp for page i; rebuilt in full by each setupWithViewPager.
     */
    private ArrayList<LampHolderBase> lampHolders;

    public IndicatorView(Context context) {
        this(context,null,0);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(0); // horizontal
        lampBuilder = new DefaultLampBuilder();
        lampHolders = new ArrayList<>();
    }

    public void selectPosition(int position){
        LampHolderBase holder;

        int length = lampHolders.size();
        // Negative positions are not rejected: no index matches, so every lamp ends up unselected.
        // Lamps are built once per setup, so a page beyond the built count throws until setup runs
        // again.
        if(position >= length){
            throw new IndexOutOfBoundsException();
        }

        for(int i=0; i<length; i++){
            holder = lampHolders.get(i);
            holder.setSelected(i == position);
        }
    }

    public void setLampBuilder(LampBuilder lampBuilder){
        this.lampBuilder = lampBuilder;

        // With no live pager the new builder waits for the next setupWithViewPager call.
        if(pagerRef != null && pagerRef.get() != null){
            setupWithViewPager(pagerRef.get());
        }
    }

    public void setupWithViewPager(ViewPager viewPager){
        PagerAdapter adapter = viewPager.getAdapter();
        if(adapter == null){
            throw new IllegalStateException("viewPager must be set pager adapter");
        }else{
            int count = adapter.getCount();
            if(count == 0){
                throw new IllegalStateException("item count must not be zero");
            }else{
                // The old pager's listener is removed before the rebuild so that pager stops
                // driving this view after a switch; the same listener object is then added to the
                // new pager.
                if(pagerRef != null && pagerRef.get() != null){
                    pagerRef.get().removeOnPageChangeListener(pageChangeListener);
                }

                removeAllViews();
                lampHolders.clear();

                pagerRef = new WeakReference<ViewPager>(viewPager);
                viewPager.addOnPageChangeListener(pageChangeListener);

                // Each lamp gets its own PageClickListener carrying its index; the starting
                // selection comes from the pager's current item.
                for(int i=0; i<count; i++){
                    LampHolderBase lampHolder = lampBuilder.createLamp(this, i);
                    lampHolder.itemView.setOnClickListener(new PageClickListener(i));
                    this.addView(lampHolder.itemView);
                    lampHolders.add(lampHolder);
                }
                selectPosition(viewPager.getCurrentItem());
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            selectPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };

    private class PageClickListener implements OnClickListener{
        private final int page;
        PageClickListener(int page){
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            if(pagerRef != null && pagerRef.get() != null){
                ViewPager viewPager = pagerRef.get();
                // Clicks on the current page's lamp are ignored; other clicks change the page, and
                // pageChangeListener then moves the lamp selection.
                if(viewPager.getCurrentItem() != page){
                    viewPager.setCurrentItem(page);

                }
            }
        }
    };


    /**
     * Because the lampBuilder field uses the raw type, createLamp results are handled as
     * LampHolderBase.
     */
    public static abstract class LampBuilder<VH extends LampHolderBase>{
        public abstract VH createLamp(ViewGroup group, int position);
    }

    /**
     * Builds each lamp as an outer FrameLayout holding a sized container with two full-size
     * children tagged "selected" and "unselected"; the later-added unselected view is drawn above.
     * Sizes go through IntentUtils.dimen.toPx: 10 by 10, margins 4 left and right and 2 top and
     * bottom.
     */
    class DefaultLampBuilder extends LampBuilder<LampHolder> {


        public LampHolder createLampHolder(ViewGroup group, int position) {
            Context context = getContext();

            FrameLayout layout = new FrameLayout(context);

            FrameLayout container = new FrameLayout(context);

            View selectedView = new View(context);
            selectedView.setBackgroundResource(R.drawable.selector_default_lamp_on);
            selectedView.setTag("selected");

            container.addView(selectedView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View unselectedView = new View(context);
            unselectedView.setBackgroundResource(R.drawable.selector_default_lamp_off);
            unselectedView.setTag("unselected");

            container.addView(unselectedView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final int width = IntentUtils.dimen.toPx(10);
            final int height = IntentUtils.dimen.toPx(10);
            final int margin = IntentUtils.dimen.toPx(2);
            final int marginHor = IntentUtils.dimen.toPx(4);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.setMargins(marginHor, margin, marginHor, margin);
            layout.addView(container, params);

            return new LampHolder(layout);
        }

        @Override
        public LampHolder createLamp(ViewGroup group, int position) {
            return createLampHolder(group,position);
        }
    }

    class LampHolder extends LampHolderBase {
        private ObjectAnimator selectedAnimator;
        private ObjectAnimator unselectedAnimator;

        private View selectedView;
        private View unselectedView;

        /**
         * Children are found by the tags set in DefaultLampBuilder, so any builder using
         * LampHolder must tag them the same way; the start alphas show only the unselected view.
         */
        public LampHolder(View itemView) {
            super(itemView);
            selectedView = itemView.findViewWithTag("selected");
            unselectedView = itemView.findViewWithTag("unselected");
            selectedView.setAlpha(0f);
            unselectedView.setAlpha(1f);
        }

        @Override
        public void onSelected() {
            selectedView.setAlpha(0f);
            unselectedView.setAlpha(1f);

            // Running animators from an earlier change are cancelled first so two fades never
            // drive the same view at once; the alphas are preset so each fade starts from a fixed
            // state.
            if (selectedAnimator != null) {
                selectedAnimator.cancel();
            }

            if (unselectedAnimator != null) {
                unselectedAnimator.cancel();
            }

            selectedAnimator = ObjectAnimator.ofFloat(selectedView, "alpha", 0f, 1f);
            selectedAnimator.setDuration(250);
            selectedAnimator.start();

            unselectedAnimator = ObjectAnimator.ofFloat(unselectedView, "alpha", 1f, 0f);
            unselectedAnimator.setDuration(250);
            unselectedAnimator.start();
        }

        @Override
        public void onUnselected() {
            // Mirror of onSelected: the selected view fades out and the unselected one fades in
            // over 250 ms.
            selectedView.setAlpha(1f);
            unselectedView.setAlpha(0f);

            if (selectedAnimator != null) {
                selectedAnimator.cancel();
            }

            if (unselectedAnimator != null) {
                unselectedAnimator.cancel();
            }


            selectedAnimator = ObjectAnimator.ofFloat(selectedView, "alpha", 1f, 0f);
            selectedAnimator.setDuration(250);
            selectedAnimator.start();

            unselectedAnimator = ObjectAnimator.ofFloat(unselectedView, "alpha", 0f, 1f);
            unselectedAnimator.setDuration(250);
            unselectedAnimator.start();
        }
    }


    public static abstract class LampHolderBase {
        public abstract void onSelected();

        public abstract void onUnselected();

        protected final View itemView;
        int position;
        boolean selected;

        public LampHolderBase(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
            position = -1;
            selected = false;
        }

        /**
         * Callbacks fire only on a real change; since selected starts false, the first
         * selectPosition calls onSelected on one lamp and nothing on the rest.
         */
        void setSelected(boolean selected) {
            if (this.selected != selected) {
                this.selected = selected;
                if (selected) {
                    onSelected();
                } else {
                    onUnselected();
                }
            }
        }
    }

}
