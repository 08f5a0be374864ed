/*
 * A pager that, with an InfinitePagerAdapter in loop mode, shows its real pages repeated 1000
 * times and starts in the middle, while callers see only real page indexes. getCurrentItem maps
 * the raw index down with a modulo, and scrollToItem maps a real index back to a raw one in the
 * current block. setupWithTabLayout passes one title per real page and two listeners to a
 * TabLayout; unbindTabLayout, also run on detach, passes the listeners to the b methods and clears
 * the reference.
 */
package com.eltarix.kshop.ui.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.x;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.eltarix.kshop.R;

import java.lang.ref.WeakReference;

public class InfiniteViewPager extends BaseViewPager {
    private WeakReference<TabLayout> tabLayoutRef;

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void scrollToItem(int item, boolean smooth) {
        PagerAdapter adapter = getAdapter();
        if(adapter instanceof InfinitePagerAdapter){
            InfinitePagerAdapter pagerAdapter = (InfinitePagerAdapter) adapter;
            // Example with 3 real pages: raw current 1501 is real 1, distance 1, so item 2 targets
            // raw 1502. Staying in the current block keeps the raw target next to the current one
            // instead of near 0.
            if(pagerAdapter.isInfiniteLoop() && pagerAdapter.getRealCount() > 0){
                int startPosition = super.getCurrentItem();
                int distance = startPosition % pagerAdapter.getRealCount();
                super.scrollToItem(startPosition + item - distance, smooth);
                return;
            }
        }
        super.scrollToItem(item, smooth);
    }

    @Override
    public int getCurrentItem() {
        PagerAdapter adapter = getAdapter();
        // When looping, the count is 0 exactly when getRealCount is 0, so this check keeps the
        // modulo below from dividing by zero.
        if(adapter.getCount() == 0){
            return super.getCurrentItem();
        }else {
            int currentItem = super.getCurrentItem();
            if (adapter instanceof InfinitePagerAdapter) {
                InfinitePagerAdapter pagerAdapter = (InfinitePagerAdapter) adapter;
                if (pagerAdapter.isInfiniteLoop()) {
                    currentItem = currentItem % pagerAdapter.getRealCount();
                }
            }
            return currentItem;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbindTabLayout();
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if(adapter instanceof InfinitePagerAdapter){
            InfinitePagerAdapter pagerAdapter = (InfinitePagerAdapter) adapter;
            // The raw start index goes through setCurrentItem and scrollToItem, so the target is
            // the start plus the raw current item minus its remainder; from raw 0 that is the
            // start itself.
            setCurrentItem(pagerAdapter.getStartPosition());
        }
    }

    @Override
    public void setCurrentItem(int item) {
        scrollToItem(item, false);
    }

    public void setupWithTabLayout(TabLayout tabLayout){
        // Calling unbindTabLayout first clears tabLayoutRef and runs its b calls for any TabLayout
        // bound before.
        unbindTabLayout();
        PagerAdapter adapter = getAdapter();
        if(adapter instanceof InfinitePagerAdapter){
            InfinitePagerAdapter pagerAdapter = (InfinitePagerAdapter) adapter;
            tabLayoutRef = new WeakReference<TabLayout>(tabLayout);
            // Loops over real pages only, so the TabLayout gets getRealCount titles rather than
            // the looped count.
            for(int i=0; i< pagerAdapter.getRealCount(); i++){
                tabLayout.a(tabLayout.a().a(pagerAdapter.getRealTitle(i)));
            }

            a(pageChangeListener);
            tabLayout.a(tabSelectedListener);
        }else{
            tabLayout.setupWithViewPager(this);
        }
    }

    public void unbindTabLayout(){
        if(tabLayoutRef != null && tabLayoutRef.get() != null){
            TabLayout tabLayout = tabLayoutRef.get();
            b(pageChangeListener);
            tabLayout.b(tabSelectedListener);
        }
        tabLayoutRef = null;
    }

    private ViewPager.f pageChangeListener = new ViewPager.f() {
        private int currentState;
        private int previousState;

        @Override
        public void onPageScrollStateChanged(int state) {
            previousState = currentState;
            currentState = state;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if(tabLayoutRef != null && tabLayoutRef.get() != null){
                if(getAdapter() instanceof InfinitePagerAdapter){
                    // False only when SCROLL_STATE_SETTLING follows any state other than
                    // SCROLL_STATE_DRAGGING; a settle right after a drag gives true.
                    boolean updateIndicator = !(currentState == SCROLL_STATE_SETTLING && previousState != SCROLL_STATE_DRAGGING);
                    InfinitePagerAdapter pagerAdapter = (InfinitePagerAdapter) getAdapter();
                    // The getRealCount guard keeps toRealPosition from taking a modulo by zero.
                    int realPosition = pagerAdapter.getRealCount() > 0 ? pagerAdapter.toRealPosition(position) : position;
                    tabLayoutRef.get().a(realPosition, positionOffset, updateIndicator);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if(tabLayoutRef != null && tabLayoutRef.get() != null){
                TabLayout tabLayout = tabLayoutRef.get();
                PagerAdapter adapter = getAdapter();
                if(adapter instanceof InfinitePagerAdapter){
                    InfinitePagerAdapter pagerAdapter = (InfinitePagerAdapter) adapter;
                    TabLayout.e tab = tabLayout.a(pagerAdapter.toRealPosition(position));
                    if(tab != null){
                        tab.e();
                    }
                }
            }
        }
    };

    private TabLayout.b_2 tabSelectedListener = new TabLayout.b_2() {
        @Override
        public void a(TabLayout.e tab) {
            if(tabLayoutRef != null && tabLayoutRef.get() != null){
                TabLayout tabLayout = tabLayoutRef.get();
                // Both sides are real indexes: getCurrentItem already strips the loop, and
                // scrollToItem maps the tab position back into the current block.
                int targetPosition = tabLayout.getSelectedTabPosition();
                if(getCurrentItem() != targetPosition){
                    boolean smooth = getResources().getBoolean(R.bool.smooth_scroll_on_tab_selected);
                    scrollToItem(targetPosition, smooth);
                }
            }
        }

        @Override
        public void b(TabLayout.e tab) { }

        @Override
        public void c(TabLayout.e tab) { }
    };


    public static abstract class InfinitePagerAdapter extends x {
        private boolean infiniteLoop;
        /**
         * With looping, getCount is getRealCount × 1000; since 1000 is even, getStartPosition =
         * getRealCount × 500 is a multiple of getRealCount, so the start is always real page 0.
         * Example: 7 real pages give 7000 raw pages and start 3500.
         */
        private final int loopCount = 1000;
        /**
         * Keyed by real position; since many raw positions share one real position, the entry is
         * the page built most recently for it, and destroying any of them drops it.
         */
        private SparseArray<m> itemCache = new SparseArray<>();

        public InfinitePagerAdapter(r fm) {
            super(fm);
        }

        public final boolean isInfiniteLoop() {
            return infiniteLoop;
        }

        public final void setInfiniteLoop(boolean infiniteLoop) {
            this.infiniteLoop = infiniteLoop;
        }

        public final int getStartPosition() {
            return infiniteLoop ? getCount()/2 : 0;
        }

        private int getLoopCount(){
            return infiniteLoop ? loopCount : 1;
        }
        public abstract int getRealCount();

        public abstract CharSequence getRealTitle(int position);

        public m getCachedItem(int position){
            return itemCache.get(position);
        }

        @Override
        public final m a(int position) {
            int positionToRealPosition = toRealPosition(position);
            m item = createPage(positionToRealPosition);
            itemCache.remove(positionToRealPosition);
            itemCache.put(positionToRealPosition, item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int positionToRealPosition = toRealPosition(position);
            itemCache.remove(positionToRealPosition);
            super.destroyItem(container, position, object);
        }

        public final int toRealPosition(int position){
            return infiniteLoop ? position%getRealCount() : position;
        }

        public abstract m createPage(int position);

        @Override
        public final int getCount() {
            return getRealCount() * getLoopCount();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return getRealTitle(toRealPosition(position));
        }

    }
}
