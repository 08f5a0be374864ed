/*
 * Turns a ViewPager into a looping pager and keeps a TabLayout of custom tabs in step with it.
 * With an infinite InfiniteAdapter, the adapter reports 100000 copies of its real pages, and the
 * pager starts in the middle. getCurrentItem and getFakePosition fold the virtual position back to
 * a real tab index. linkTabLayout builds one tab per real page and then installs two listeners
 * that drive each other. A page change selects the matching tab, and a tab selection pages through
 * setFakeItem. Both paths also recolour tab titles from AppConfig and report events to the
 * OnGNBTabSelectListener.
 */
package com.eltarix.kshop.ui.component

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.eltarix.kshop.R
import config.AppConfig
import com.eltarix.kshop.ui.home.HomeActivity
import java.lang.ref.WeakReference
import common.SwipeableViewPager

/**
 * The superclass keeps the raw virtual position, while the getCurrentItem override below returns
 * the folded one.
 */
class InfiniteViewPager : SwipeableViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Held weakly so the pager does not keep the tab layout alive. linkTabLayout sets it and
     * unlinkTabLayout clears it.
     */
    private var tabLayoutRef: WeakReference<TabLayout>? = null
    private var tabSelectListener: OnGNBTabSelectListener? = null
    /**
     * When true, onPageScrolled skips its one-time initial tab styling, so it must be set before
     * the first scroll callback.
     */
    var mFromScheme = false

    private val pageChangeListener: PageChangeListener = PageChangeListener()
    private val tabSelectedListener: TabSelectedListener = TabSelectedListener()

    /**
     * Offset added to the centre position in setAdapter, so it only takes effect if it is set
     * before the adapter is assigned.
     */
    var firstIndex = 0

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        private var preState = 0
        private var curState = 0
        /**
         * Stays true until the first onPageScrolled call, so the initial tab colouring runs once
         * per listener.
         */
        private var sWillInit = true

        /**
         * Keeps the last two scroll states so onPageScrolled can tell a user drag from a
         * programmatic settle.
         */
        override fun onPageScrollStateChanged(state: Int) {
            preState = curState
            curState = state

            // Fires when the state that just ended was dragging, meaning a user swipe has been
            // released into settling or idle; the listener gets -1 instead of a tab index.
            when (preState) {
                ViewPager.SCROLL_STATE_DRAGGING -> {
                    tabSelectListener?.onTabClick(-1)
                }
                else -> {
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            val tabLayoutRef = tabLayoutRef ?: return

            (adapter as? InfiniteAdapter)?.run {
                // Title text is left unchanged only while settling without a preceding drag, for
                // example after setCurrentItem with smooth scroll; in every other state
                // setScrollPosition also updates the selected text.
                val updateText = !(curState == ViewPager.SCROLL_STATE_SETTLING && preState != ViewPager.SCROLL_STATE_DRAGGING)
                with(tabLayoutRef.get()) {
                    this?.setScrollPosition(position, positionOffset, updateText)

                    // The replace removes the literal backslash text "\r\n", not real line breaks,
                    // before parsing. A value Color.parseColor rejects falls back to
                    // design_default_color_primary.
                    if (!AppConfig.run { ui.color.colorAccent.isNullOrEmpty() }) {
                        try {
                            this?.setSelectedTabIndicatorColor(Color.parseColor(AppConfig.ui.color.colorAccent?.replace("\\r\\n", "")?.trim()))
                        } catch (e: Exception) {
                            this?.setSelectedTabIndicatorColor(context.getColor(R.color.design_default_color_primary))
                        }
                    }

                }

                // On the first scroll only, the tab at HomeActivity.INIT_TAB_INDEX gets the accent
                // colour in bold. Every other tab title gets colorText, or w888 when that is
                // empty.
                if (sWillInit) {
                    sWillInit = false
                    if(!mFromScheme) {
                        with(tabLayoutRef.get()) {
                            this?.getTabAt(HomeActivity.INIT_TAB_INDEX)?.customView?.findViewById<TextView>(R.id.tv_tab_title)?.apply {

                                try {
                                    if (AppConfig.run { ui.color.colorAccent.isNullOrEmpty() }) {
                                        this.setTextColor(Color.RED)
                                    } else {
                                        this.setTextColor(Color.parseColor(AppConfig.ui.color.colorAccent?.replace("\\r\\n", "")?.trim()))
                                    }
                                } catch (e: Exception) {
                                    this.setTextColor(context.getColor(R.color.design_default_color_primary))
                                }

                                setTypeface(null, Typeface.BOLD)
                            }

                            // 선택되지 않은 Tab TextColor
                            if (this != null) {
                                for (i in 0 until tabCount) {
                                    if (!(HomeActivity.INIT_TAB_INDEX == i)) {

                                        this.getTabAt(i)?.customView?.findViewById<TextView>(R.id.tv_tab_title)?.apply {

                                            try {
                                                if (AppConfig.run { ui.color.colorText.isNullOrEmpty() }) {
                                                    this.setTextColor(context.getColor(R.color.w888))
                                                } else {
                                                    this.setTextColor(Color.parseColor(AppConfig.ui.color.colorText?.replace("\\r\\n", "")?.trim()))
                                                }
                                            } catch (e: Exception) {
                                                this.setTextColor(context.getColor(R.color.design_default_color_primary))
                                            }
                                        }

                                        // Sub text on the other tabs uses the accent colour, with
                                        // red when the accent is empty.
                                        this.getTabAt(i)?.customView?.findViewById<TextView>(R.id.tv_sub_text)?.apply {

                                            try {
                                                if (AppConfig.run { ui.color.colorAccent.isNullOrEmpty() }) {
                                                    this.setTextColor(Color.RED)
                                                } else {
                                                    this.setTextColor(Color.parseColor(AppConfig.ui.color.colorAccent?.replace("\\r\\n", "")?.trim()))
                                                }
                                            } catch (e: Exception) {
                                                this.setTextColor(context.getColor(R.color.design_default_color_primary))
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //setCurrentItem 후에 호출 됨
        override fun onPageSelected(position: Int) {
            // The wrapped index from getFakePosition selects the tab. That fires onTabSelected,
            // where currentItem already equals the selected tab position, so no second page change
            // follows.
            val tabLayoutRef = tabLayoutRef ?: return
            val tabLayout = tabLayoutRef.get()
            (adapter as? InfiniteAdapter)?.let {
                val item = tabLayout?.getTabAt(getFakePosition())
                item?.select()
            }
        }
    }

    /**
     * Listeners are only removed if the tab layout is still reachable, but the reference is
     * cleared in every case.
     */
    private fun unlinkTabLayout() {
        val tabLayout = tabLayoutRef?.get()
        if (tabLayout != null) {
            removeOnPageChangeListener(pageChangeListener)
            tabLayout.removeOnTabSelectedListener(tabSelectedListener)
        }
        tabLayoutRef = null
    }

    private inner class TabSelectedListener : TabLayout.OnTabSelectedListener {

        // setCurrentItem에 의해 호출 됨
        override fun onTabSelected(tab: TabLayout.Tab) {
            // selectedTabPosition is a real index, and currentItem is already wrapped, so the two
            // can be compared directly.
            val tabLayoutRef = tabLayoutRef ?: return
            val currentTabPosition = tabLayoutRef.get()?.selectedTabPosition

            if (currentTabPosition != null && currentItem != currentTabPosition) {
                //setCurrentItem에 의해 뷰를 변경되고 OnPageScrollsListener에 전달된다.
                setFakeItem(currentTabPosition)
            }

            // Styles the newly selected title. onSelect reports true only when the title text
            // equals the literal compared below, and reports position 0 if the tab layout was
            // gone.
            tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.apply {

                try {
                    if (AppConfig.run { ui.color.colorAccent.isNullOrEmpty() }) {
                        this.setTextColor(Color.RED)
                    } else {
                        this.setTextColor(Color.parseColor(AppConfig.ui.color.colorAccent?.replace("\\r\\n", "")?.trim()))
                    }
                } catch (e: Exception) {
                    this.setTextColor(context.getColor(R.color.design_default_color_primary))
                }

                setTypeface(null, Typeface.BOLD)

                //  TV 편성표 로고를 쓸경우 # 알고리즘 수정이 필요함.
                if (this.text == "TV편성표") {
                    tabSelectListener?.onSelect(
                        true,
                        currentTabPosition ?: 0
                    )

                } else {
                    tabSelectListener?.onSelect(
                        false,
                        currentTabPosition ?: 0
                    )
                }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // Reverts an unselected title to colorText, or w888 when that is empty, with a normal
            // typeface.
            tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.apply {
                try {
                    if (AppConfig.run { ui.color.colorText.isNullOrEmpty() }) {
                        this.setTextColor(context.getColor(R.color.w888))
                    } else {
                        this.setTextColor(Color.parseColor(AppConfig.ui.color.colorText?.replace("\\r\\n", "")?.trim()))
                    }
                } catch (e: Exception) {
                    this.setTextColor(context.getColor(R.color.design_default_color_primary))
                }

                setTypeface(null, Typeface.NORMAL)
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }
    }

    /**
     * When the adapter reports zero pages, it is asked to refresh and the raw position is returned
     * without folding.
     */
    override fun getCurrentItem(): Int {

        if (adapter != null) {
            if (adapter!!.count == 0) {
                adapter!!.notifyDataSetChanged()
                return super.getCurrentItem()
            }
        }

        var item = super.getCurrentItem()
        (adapter as? InfiniteAdapter)?.let {
            // Example: with 5 real pages and a super position of 250003, this returns 3.
            if (it.isInfinite) {
                item %= it.getPageCount()
            }
        }
        return item
    }

    /**
     * Example: with 5 infinite pages, count is 500000 and the centre is 250000, so setFakeItem(3)
     * requests 250003.
     */
    fun setFakeItem(item: Int) {
        var realItem = item
        (adapter as? InfiniteAdapter)?.let {
            realItem += it.getFirstPositionAtCenter()
        }
        // currentItem here is the folded value, so the comparison uses the overridden getter.
        if (currentItem == realItem) return
        setCurrentItem(realItem)
    }

    fun setOnGNBTabSelectListener(listener: OnGNBTabSelectListener) {
        this.tabSelectListener = listener
    }

    override fun setCurrentItem(item: Int) {
        setCurrentItem(item, false)
    }

    /**
     * current comes from the overridden getter, so with 5 pages and a folded current of 2, a
     * request for 250003 gives 2 + 250003 - 2 = 250003. The target keeps its offset from the
     * centre.
     */
    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        (adapter as? InfiniteAdapter)?.let {
            val newItem: Int = try {
                val current = currentItem
                current + item - current % it.getPageCount()
            } catch (e: ArithmeticException) {
                1
            }
            super.setCurrentItem(newItem, smoothScroll)
        } ?: super.setCurrentItem(item, smoothScroll)
    }

    /**
     * For an InfiniteAdapter the pager jumps straight to the centre copy plus firstIndex, so there
     * is room to swipe both ways.
     */
    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        (adapter as? InfiniteAdapter)?.let {
            setCurrentItem(it.getFirstPositionAtCenter() + firstIndex)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unlinkTabLayout()
    }

    fun linkTabLayout(tabLayout: TabLayout) {
        // Unlinking first stops listeners from being added twice when this is called again.
        unlinkTabLayout()
        (adapter as? InfiniteAdapter)?.let {
            tabLayoutRef = WeakReference(tabLayout)

            // Tabs are made per real page, not per virtual page, so an infinite adapter still gets
            // one tab per item.
            for (i in 0 until it.getPageCount()) {

                val tab: TabLayout.Tab = tabLayout.newTab()
                val tabView = LayoutInflater.from(context).inflate(R.layout.event_tab_custom, null)

                //TEXT
                val tabItemTitle = tabView.findViewById<TextView>(R.id.tv_tab_title)
                tabItemTitle.text = it.getTabTitle(i)

                //Sub Text
                val tvSubTxt = tabView.findViewById<TextView>(R.id.tv_sub_text)
                //New Icon
                val ivNew = tabView.findViewById<ImageView>(R.id.iv_new)

                //New Icon 처리
                //------  서브텍스트, 최신적용  -------------------------------------------------------------
                if("N".equals(it.getNew(i), ignoreCase = true)){
                    // Reached when getNew(i) is "N" in any letter case, so neither the new icon
                    // nor the sub text is shown.
                    ivNew.visibility    = View.GONE
                    tvSubTxt.visibility = View.GONE
                }else{

                    // 없으면 N아이콘 노출 (있으면 서브텍스트 노출 없으면 N아이콘)
                    if(it.getSubText(i).isEmpty()){
                        // Otherwise an empty sub text shows the new icon, and a non-empty one
                        // replaces the icon.
                        ivNew.visibility    = View.VISIBLE
                        tvSubTxt.visibility = View.GONE
                    }else{
                        ivNew.visibility    = View.GONE
                        tvSubTxt.visibility = View.VISIBLE
                        tvSubTxt.text       =  it.getSubText(i)
                    }
                }

                //Tab 클릭 시 동작
                val index = i
                // Reports the tab index on touch down and returns false, so TabLayout still
                // handles the tap and the selection.
                tabView.setOnTouchListener(object : View.OnTouchListener{
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        when (event?.action) {
                            MotionEvent.ACTION_DOWN -> {
                                tabSelectListener?.onTabClick(index)
                            }
                        }

                        return false
                    }
                })

                //------------------------------------------------------------------------

                if (tabLayout.tabCount < it.getPageCount()) {
                    // A tab is added only while the layout holds fewer tabs than real pages. If
                    // tabs already exist, this index is skipped, with no margins and no adapter
                    // refresh.
                    tabLayout.addTab(tab.setCustomView(tabView))

                } else {
                    continue
                }

                // After addTab, the custom view's parent is the tab's own view. The first tab gets
                // side_margin at its start and the last tab gets it at its end.
                val parent = tabView.parent
                if(parent != null) {
                    if (i == 0) {
                        if (parent is LinearLayout) {
                            (parent.layoutParams as LinearLayout.LayoutParams).marginStart =
                                resources.getDimensionPixelSize(R.dimen.side_margin)
                        }
                    }
                    if (i == it.getPageCount() - 1) {
                        if (parent is LinearLayout) {
                            (parent.layoutParams as LinearLayout.LayoutParams).marginEnd =
                                resources.getDimensionPixelSize(R.dimen.side_margin)
                        }
                    }
                }

                // Runs once for each tab actually added.
                it.notifyDataSetChanged()
            }

            // Selects the tab for the current page before the listeners are attached, so this
            // selection does not trigger setFakeItem.
            tabLayout.getTabAt(getFakePosition())?.select()

            // Any adapter other than InfiniteAdapter falls through to the standard
            // setupWithViewPager binding instead.
            addOnPageChangeListener(pageChangeListener)
            tabLayout.addOnTabSelectedListener(tabSelectedListener)
        } ?: tabLayout.setupWithViewPager(this)
    }

    /**
     * Folds currentItem into a tab index. If the adapter is not an InfiniteAdapter, the count is
     * 1, so the result is 0.
     */
    private fun getFakePosition(): Int {
        var options = getTapCount()

        // With zero pages, AppConfig is reloaded from uiData and the gnb size is used as the
        // divisor. If that is still zero, the catch returns 0.
        if(options == 0) {
            AppConfig.set(AppConfig.uiData)
            // TAB 개수 설정
            options = AppConfig.gnb.size
        }

        return try {
            currentItem % options
        } catch (ex: Exception) {
            0
        }
    }

    private fun getTapCount(): Int {
        return (adapter as? InfiniteAdapter)?.getPageCount() ?: 1
    }

    /**
     * Wraps a fixed list of real pages. Callers give the abstract methods real indexes, and the
     * adapter maps virtual positions onto them.
     */
    abstract class InfiniteAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        var mRealCurrentFragment: Fragment? = null


        var mPrevFragment: Fragment? = null

        var isInfinite = false

        abstract fun getTabItem(position: Int): Fragment

        abstract fun getTabTitle(position: Int): CharSequence

        abstract fun destroyItem(fragment: Fragment)

        abstract fun getPageCount(): Int

        abstract fun getSubText(position: Int): String

        abstract fun getNew(position: Int): String

        /**
         * Example: with 5 pages, virtual position 250007 maps to real page 2.
         */
        private fun toRealPosition(position: Int): Int {
            var realPosition = position
            if (isInfinite) {
                realPosition = position % getPageCount()
            }
            return realPosition
        }

        /**
         * Example: 5 infinite pages report 500000, and 5 finite pages report 5.
         */
        override fun getCount(): Int {
            val scale = if (isInfinite) 100000 else 1
            return scale * getPageCount()
        }

        /**
         * Centre of the virtual range, for example 250000 for 5 infinite pages, or 0 when finite.
         */
        fun getFirstPositionAtCenter(): Int = if (isInfinite) (count / 2) else 0

        /**
         * Any exception from the subclass falls back to the first page, and the same holds for
         * titles below.
         */
        override fun getItem(position: Int): Fragment {
            return try {
                getTabItem(toRealPosition(position))
            } catch (ex: Exception) {
                getTabItem(0)
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return try {
                getTabTitle(toRealPosition(position))
            } catch (ex: Exception) {
                getTabTitle(0)
            }
        }

        /**
         * Runs on every primary-item call but only shifts the history when the primary fragment
         * changes, so mPrevFragment holds the last different page.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            if (getCurrentFragment() != obj) {
                mPrevFragment = mRealCurrentFragment
                mRealCurrentFragment = obj as Fragment
            }
            super.setPrimaryItem(container, position, obj)
        }

        fun getCurrentFragment(): Fragment? {
            return mRealCurrentFragment
        }

        fun getPrevFragment(): Fragment? {
            return mPrevFragment
        }

        companion object
    }

    /**
     * onTabClick gets a tab index on touch down, or -1 after a drag ends.
     */
    interface OnGNBTabSelectListener {
        fun onSelect(isTvTab : Boolean, position: Int)

        fun onTabClick(position: Int)
    }

    /**
     * Both properties are null unless the adapter is an InfiniteAdapter.
     */
    val currentFragment: Fragment?
        get(){
            (adapter as? InfiniteAdapter)?.let{
                return it.getCurrentFragment()
            }
            return null
        }
    val prevFragment: Fragment?
        get(){
            (adapter as? InfiniteAdapter)?.let{
                return it.getPrevFragment()
            }
            return null
        }
}
