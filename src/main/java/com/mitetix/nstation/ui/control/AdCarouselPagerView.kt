/*
 * A ConstraintLayout that inflates a ViewPager2 with a TabLayout indicator and pages through
 * campaign items using a CampAdapter backed by a CampaignPresenter shared across instances.
 * setList copies the caller's items into this view's own list, hands that list to the adapter and
 * returns to the first page. Page selection from the pager is forwarded to whichever
 * ItemSwipeListener setOnItemSwipe stored last. The click listener and the price setting go
 * straight to the adapter, so they can be set at any time after construction.
 */
package com.mitetix.nstation.ui.control

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.ad.CampItem
import app.camp.ui.CampAdapter
import app.campaign.CampaignPresenter
import app.ui.handlers.JsBridgeHandler
import app.offerwall.CampListener
import app.ui.listener.ItemSwipeListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.eltarix.kshop.R

/**
 * The non-null assertion on context throws a NullPointerException if the layout is created with a
 * null context.
 */
class AdCarouselPagerView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context!!, attrs) {
    companion object {
        private const val DEFAULT_VALUE = 0
    }

    private val viewPager: ViewPager2
    private val tabLayout: TabLayout
    /**
     * This same instance becomes the adapter's items in setList, so changing it changes what the
     * pager shows.
     */
    val list: ArrayList<CampItem> = ArrayList()
    private var inputList = ArrayList<CampItem>()

    private val dataManager: CampaignPresenter
    private var pagerAdapter: CampAdapter
    private var selectedCurrency = JsBridgeHandler.entries[1]
    private var swipeListener: ItemSwipeListener? = null

    init {
        inflate(getContext(), R.layout.nads_carousel_pager, this)

        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)

        // Shared presenter instance, created on first use
        if (CampaignPresenter.instance == null) {
            CampaignPresenter.instance = CampaignPresenter()
        }
        // Every carousel reuses the same presenter and attaches its own context to it on
        // construction.
        dataManager = CampaignPresenter.instance!!
        dataManager.attachContext(getContext())

        pagerAdapter = CampAdapter(getContext(), dataManager)

        viewPager.apply {
            offscreenPageLimit = 3
            // Index 0 is the pager's internal RecyclerView, which ViewPager2 adds as its first
            // child, so this turns off the over-scroll glow.
            getChildAt(DEFAULT_VALUE).overScrollMode = View.OVER_SCROLL_NEVER
        }

        viewPager.adapter = pagerAdapter

        // The empty configure block gives one unlabelled tab per page, used only as a position
        // indicator.
        TabLayoutMediator(tabLayout, viewPager) { _, _ -> }.attach()

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                swipeListener?.carouselItemSwiped(position)
            }
        })
    }

    fun setList(list: ArrayList<CampItem>) {
        inputList = list

        // Clearing and refilling keeps this view's own list separate from the caller's, so later
        // edits to the argument do not reach the pager.
        this.list.clear()
        this.list.addAll(inputList)

        pagerAdapter.items = this.list
        pagerAdapter.notifyDataSetChanged()
        // Returns to the first page so that a shorter new list never leaves the pager past its
        // end.
        viewPager.setCurrentItem(0)
        pagerAdapter.notifyDataSetChanged()
    }

    fun setOnItemClick(itemClickListener: CampListener?) {
        pagerAdapter.campListener = itemClickListener
    }

    fun setOnItemSwipe(itemSwipeListener: ItemSwipeListener?) {
        swipeListener = itemSwipeListener
    }

    fun setPriceDecimal(priceDecimal: Int) {
        pagerAdapter.localeIndex = priceDecimal
    }
}
