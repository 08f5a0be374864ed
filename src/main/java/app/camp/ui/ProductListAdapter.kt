/*
 * Turns campaign lists into rows of a header, campaign items and an optional footer, and binds
 * each row's views. setData stores the incoming lists, sortItems orders the regular items and
 * splices house items in at their orderSeq into allItems, and applyFilter narrows allItems into
 * mAdItems by the chosen category's bm values; the row count, view types and item bindings all
 * read mAdItems, with each position shifted by one for the header. Binding also requests one
 * impression per campId, wires click handling for join, direct-link and already-joined states, and
 * fills the header's banner pager and indicator.
 */
package app.camp.ui

import A1.I_2
import A1.j0_2


import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

import com.eltarix.kshop.R

import java.text.DecimalFormat
import java.util.Locale

import app.ad.AdBanner
import app.ad.AdCampaign
import app.ad.CampItem
import app.api.AdRequest
import app.campaign.CampaignPresenter
import app.campaign.CampaignType
import app.campaign.NStationUtils
import app.notice.ItemClickListener
import app.notice.PushClickListener
import app.visit.VisitCallback
import util.ListUtils

/**
 * Every count and binding method dereferences mAdItems with !!, so assigning null to it, or to
 * items, makes them throw.
 */
class ProductListAdapter(
    val mContext: Context,
    val cp: CampaignPresenter
) : I_2<j0_2>() {

    /**
     * c returns 0 for the header row and these values for the other rows.
     */
    val TYPE_ITEM = 1
    val TYPE_HOUSE = 2
    val TYPE_FOOTER = 3

    /**
     * allItems is rebuilt by sortItems from the sorted regular items plus inserted house items;
     * filteredItems and houseItems hold the lists given to setData by reference, so sorting
     * reorders the caller's lists in place.
     */
    val allItems: ArrayList<CampItem> = ArrayList()
    var filteredItems: ArrayList<CampItem> = ArrayList()
    var houseItems: ArrayList<CampItem> = ArrayList()
    /**
     * mAdItems is what the rows show: for ordinal 0 of currentType it is the allItems object
     * itself, otherwise a freshly filtered list.
     */
    var mAdItems: ArrayList<CampItem>? = ArrayList()
    var bannerItems: ArrayList<CampItem> = ArrayList()

    /**
     * Campaign ids whose impression has already been requested from an item row.
     */
    val shownItems = ArrayList<Int>()

    var categoryList: ArrayList<CampaignType> = ArrayList()

    var headerHolder: HeaderViewHolder? = null
    var currentType: CampaignType = CampaignType.ENTIRE
    /**
     * 0 shows the category chips and keeps the current filter when setData runs; any other value
     * hides the chips and resets the filter to ENTIRE.
     */
    var listMode = 0

    // The names the click listeners and comparators use for the members above and below.
    val context: Context get() = mContext
    val cacheProvider: CampaignPresenter get() = cp
    val campController: CampaignPresenter get() = cp
    var defaultSortType: String? by ::strSort
    var displayMode: Int by ::listMode
    var filterType: CampaignType by ::currentType
    var items: ArrayList<CampItem>? by ::mAdItems

    /**
     * These preferences are read once when the adapter is built, so later changes to them don't
     * reach it; PREFER_BENEFITS_DISPLAY_TYPE and PREFER_PRICE_DECIMAL are read again on every bind
     * instead.
     */
    val pref = mContext.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)
    val nItemDisplayType = pref.getInt("PREFER_LIST_DISPLAY_TYPE", 1)
    /**
     * When true, a and c add a footer row after the items; it defaults to true.
     */
    val nFooterHidden = pref.getBoolean("PREFER_FOOTER_VISIBILITY", true)
    /**
     * Used as a drawable resource id for the other-app icon; 0 or less hides that card.
     */
    val nAnotherAppIcon = pref.getInt("PREFER_APP_ICON", 0)
    val bCategoryVisibility = pref.getBoolean("PREFER_CATEGORY_VISIBILITY", true)
    val listDisplayType: Int get() = nItemDisplayType

    /**
     * Sort type handed to CampaignSortComparator; setData requires it to be non-null.
     */
    var strSort: String? = mContext.getString(R.string.sort_by_latest)
    var totalBenefit = 0.0            // total shown in the header
    var totalCurrency = ""            // total currency

    /**
     * One instance for the adapter's lifetime, so the header bind can remove it before adding it
     * again.
     */
    val pageChangeListener = PageChangeListener(0, this)

    /**
     * Row count is the items plus one header plus a footer when nFooterHidden is true; e.g. 5
     * items with a footer give 7 rows, and with no items there are still 1 or 2 rows.
     */
    override fun a(): Int {
        val footerCount = if (nFooterHidden) 1 else 0
        return mAdItems!!.size + 1 + footerCount
    }

    /**
     * Position 0 is always the header and each later position maps to mAdItems index position - 1;
     * e.g. with 5 items and a footer, position 6 gives index 5, equal to the size, so it is the
     * footer, while positions 1 to 5 are items whose bm of 4 marks a house row.
     */
    override fun c(position: Int): Int {
        if (position == 0) return 0

        val idx = position - 1
        if (nFooterHidden && idx == mAdItems!!.size) return TYPE_FOOTER

        return if (mAdItems!![idx].bm == 4) TYPE_HOUSE else TYPE_ITEM
    }

    /**
     * Binds by holder class rather than by position: footers need nothing, the header gets chips,
     * sort, benefits and banners, and every other holder is taken as an ItemViewHolder at index
     * position - 1.
     */
    override fun e(holder: j0_2, position: Int) {

        if (holder is FooterViewHolder) return

        if (holder is HeaderViewHolder) {

            headerHolder = holder

            if (bCategoryVisibility) {
                // Chips show only in listMode 0; picking one sets currentType and reruns
                // applyFilter, which replaces mAdItems and so the rows below.
                holder.chipButtons.visibility = if (listMode == 0) View.VISIBLE else View.GONE
                holder.chipButtons.setChipSelected(currentType)
                holder.chipButtons.setOnChipButtonClick { type ->
                    currentType = type
                    applyFilter()
                }
                // With exactly one category the chips keep their earlier visibility; any other
                // count, zero included, is passed on.
                if (categoryList.size != 1) {
                    holder.chipButtons.setChipVisibility(categoryList)
                }
            } else {
                holder.chipButtons.visibility = View.GONE
            }

            // The sort label shows the chosen sort, and latest when none has been chosen
            // before.
            strSort = strSort ?: mContext.getString(R.string.sort_by_latest)
            holder.sortText.text = strSort
            holder.sortLayout.setOnClickListener(ItemClickListener(4, holder, this))

            holder.categoryLayout.setOnClickListener {
                cp.openCategoryInfo(-1, true, this)
            }

            val type = pref.getInt("PREFER_BENEFITS_DISPLAY_TYPE", 0)

            if (type == 1) {
                holder.benefitsLayout.visibility = View.VISIBLE
                holder.totalPriceText.text = String.format(
                    Locale.KOREA,
                    "%s %s",
                    NStationUtils.formatPrice(pref.getInt("PREFER_PRICE_DECIMAL", -1), totalBenefit),
                    totalCurrency
                )
            } else {
                holder.benefitsLayout.visibility = View.GONE
            }

            // No banners hides the pager and indicator and ends the header bind before any banner
            // adapter or listener is set.
            if (bannerItems.size <= 0) {
                holder.viewPager.visibility = View.GONE
                holder.pagerIndicator.visibility = View.GONE
                return
            }

            // Removing before adding keeps pageChangeListener registered once however often the
            // header is rebound.
            holder.viewPager.removeOnPageChangeListener(pageChangeListener)

            holder.viewPager.visibility = View.VISIBLE
            holder.pagerIndicator.visibility = View.VISIBLE

            // A new pager adapter is built on every header bind from the current bannerItems.
            holder.viewPager.setAdapter(CampPagerAdapter(mContext, bannerItems, cp))

            // Only the first banner's impression is requested here, and without the shownItems
            // check, so each header bind requests it again.
            val itemBanner = bannerItems[0]
            trackItemView(itemBanner)

            holder.viewPager.addOnPageChangeListener(pageChangeListener)

            // The loop below calls these delegates directly to fill the indicator, so they must be
            // set before it runs.
            holder.pagerIndicator.highlighterViewDelegate = { parent ->
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.custom_indicator_hight_item, parent, false)
            }

            holder.pagerIndicator.unselectedViewDelegate = { parent ->
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.custom_indicator_item, parent, false)
            }

            // The pager reports a position and a total, which the indicator takes in the reverse
            // argument order.
            holder.viewPager.setOnIndicatorProgress { selectingPosition, total ->
                holder.pagerIndicator.onPageChanged(total, selectingPosition)
            }

            // The indicator is rebuilt from scratch: both containers are emptied, then one
            // unselected view is added per pager indicator, so a rebind leaves no old views
            // behind.
            val total = holder.viewPager.indicatorCount
            val indicator = holder.pagerIndicator
            indicator.llUnselectedIndicators.removeAllViews()
            indicator.flSelectedIndicatorContainer.removeAllViews()
            for (index in 0 until total) {
                val unselectedView =
                    indicator.unselectedViewDelegate?.invoke(indicator.llUnselectedIndicators)
                if (unselectedView != null) {
                    indicator.llUnselectedIndicators.addView(unselectedView)
                }
                // every indicator after the first one is spaced from its left neighbour
                if (index != 0 && unselectedView != null) {
                    // Example: with 3 banners, the views at indexes 1 and 2 get a left margin of
                    // indicatorSpacing and index 0 gets none.
                    val params = unselectedView.layoutParams as? ViewGroup.MarginLayoutParams
                    params?.setMargins(indicator.indicatorSpacing, 0, 0, 0)
                    unselectedView.layoutParams = params
                }
            }
            // The new highlighter replaces indicator.highlighterView, and the value read back from
            // there is what gets a layout listener.
            val highlighterView =
                indicator.highlighterViewDelegate?.invoke(indicator.flSelectedIndicatorContainer)
            indicator.highlighterView = highlighterView
            if (highlighterView != null) {
                indicator.flSelectedIndicatorContainer.addView(highlighterView)
            }
            val selectedView = indicator.highlighterView
            if (selectedView != null) {
                // Both the highlighter and the unselected container get a global layout listener,
                // which the view tree calls on layout passes once the views are measured.
                selectedView.viewTreeObserver.addOnGlobalLayoutListener(
                    GlobalLayoutTask(1, selectedView, indicator)
                )
            }
            val unselectedContainer: View = indicator.llUnselectedIndicators
            unselectedContainer.viewTreeObserver.addOnGlobalLayoutListener(
                GlobalLayoutTask(2, unselectedContainer, indicator)
            )

            return
        }

        // Item rows start at position 1, so position 1 is index 0 of mAdItems.
        val realPos = position - 1

        val holder = holder as ItemViewHolder
        val campItem = mAdItems!![realPos]
        // A campId already in shownItems skips the request, so scrolling back to or rebinding a
        // row requests its impression only once.
        if (!shownItems.contains(campItem.campId)) {
            shownItems.add(campItem.campId)
            trackItemView(campItem)
        }

        // House rows and any display type other than 1 use the first creative's bannerImage as a
        // centre-cropped background and hide the icon; type 1 prefers the bannerLink icon and
        // falls back to the same background when it is empty. The first ctvList entry is cast with
        // as, so it must be an AdBanner.
        if (mAdItems!![realPos].bm == 4 || nItemDisplayType != 1) {
            holder.itemImage.visibility = View.GONE
            holder.backgroundImage.visibility = View.VISIBLE
            Glide.with(mContext).load((ListUtils.listN(0, campItem.ctvList) as AdBanner).bannerImage)
                .apply(RequestOptions().transform(CenterCrop()))
                .into(holder.backgroundImage)
        } else {
            // bannerLink must be non-null here because of !!, even though only emptiness is
            // tested.
            val iconUrl = (ListUtils.listN(0, campItem.ctvList) as AdBanner).bannerLink!!
            if (iconUrl.isEmpty()) {
                holder.itemImage.visibility = View.GONE
                holder.backgroundImage.visibility = View.VISIBLE
                Glide.with(mContext).load((ListUtils.listN(0, campItem.ctvList) as AdBanner).bannerImage)
                    .apply(RequestOptions().transform(CenterCrop()))
                    .into(holder.backgroundImage)
            } else {
                holder.itemImage.visibility = View.VISIBLE
                val requestBuilder =
                    Glide.with(mContext).load((ListUtils.listN(0, campItem.ctvList) as AdBanner).bannerLink)
                // The icon is loaded through ImageViewTarget with the holder rather than straight
                // into itemImage.
                requestBuilder.into(ImageViewTarget(holder))
                holder.backgroundImage.visibility = View.GONE
            }
        }

        holder.titleText.text = campItem.name

        // Decimal places follow PREFER_PRICE_DECIMAL: 1 or 2 digits, while any other value,
        // including the default -1, gives whole numbers; e.g. 12345.67 shows as 12,345.7 with 1
        // and as 12,346 otherwise.
        val priceFormat: DecimalFormat = when (pref.getInt("PREFER_PRICE_DECIMAL", -1)) {
            1 -> DecimalFormat("###,###.#")
            2 -> DecimalFormat("###,###.##")
            else -> DecimalFormat("###,###")
        }

        val strPrice = String.format(
            Locale.KOREA,
            "%s %s",
            priceFormat.format(campItem.rewardPrice),
            campItem.priceMark
        )

        // House rows show the discount price with the currency string in the description and the
        // reward text in the action slot; other rows show the HTML reward description and a
        // plus-prefixed reward, such as +1,000 followed by priceMark.
        if (mAdItems!![realPos].bm == 4) {
            val strCurrent = String.format(
                Locale.KOREA,
                "%s%s",
                priceFormat.format(campItem.cpsDcPrice),
                mContext.getString(R.string.currency)
            )

            holder.descText.text = strCurrent
            holder.actionText.text = strPrice

        } else {
            // rewardDesc must be non-null for regular rows.
            holder.descText.text = Html.fromHtml(campItem.rewardDesc!!, Html.FROM_HTML_MODE_LEGACY)

            holder.snsMoneyText!!.text = String.format(Locale.KOREA, "+%s", strPrice)

            if (nAnotherAppIcon > 0) {
                holder.anotherAppIconCard!!.visibility = View.VISIBLE
                holder.anotherAppIcon!!.setImageResource(nAnotherAppIcon)
            } else {
                holder.anotherAppIconCard!!.visibility = View.GONE
            }
        }

        // cp.version is used as the collection of campIds that are already joined.
        val joinedIds = cp.version
        val count = campItem.convFlag
        // The campaign is copied field by field into an AdCampaign, which the click listeners
        // receive in place of the CampItem.
        val item = AdCampaign(
            campItem.first, campItem.second, campItem.campId, campItem.bm,
            campItem.bmCheck, campItem.name, campItem.packageName, campItem.joinDesc,
            campItem.rewardDesc, campItem.cta, campItem.rewardPrice,
            campItem.priceMark, campItem.nstKey, campItem.convFlag,
            campItem.ctvList, campItem.browserType,
            campItem.retentionSec, campItem.retentionType
        )

        // convFlag 1 takes precedence: the row becomes a direct link and the joined check is
        // skipped.
        if (count == 1) {
            setCallButtonStyle(holder, item, campItem.nstKey)
            return
        }

        if (joinedIds.contains(campItem.campId)) {
            holder.actionText.setText(R.string.already_joined)
            holder.cardItem.setOnClickListener(PushClickListener(this, item, holder, 5))
        } else {
            // House rows keep the reward text set earlier in actionText instead of the call to
            // action.
            if (mAdItems!![realPos].bm != 4) {
                holder.actionText.text = campItem.cta
            }
            holder.cardItem.setOnClickListener(
                ParamClickListener(1, campItem, this, item, holder)
            )
        }
    }


    /**
     * Maps view types to layouts: 0 is the header, TYPE_HOUSE uses the house layout with the same
     * ItemViewHolder, and TYPE_ITEM or any unknown type uses the regular layout.
     */
    override fun f(parent: ViewGroup, viewType: Int): j0_2 {
        return when (viewType) {
            TYPE_FOOTER -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_footer, parent, false)
                FooterViewHolder(v)
            }
            TYPE_HOUSE -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_house, parent, false)
                ItemViewHolder(v)
            }
            0 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_header, parent, false)
                HeaderViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item, parent, false)
                ItemViewHolder(v)
            }
        }
    }

    /**
     * Only regular items are ordered by sortType; house items are sorted by PriorityComparator and
     * inserted afterwards, so their place comes from orderSeq and not from the sort. allItems is
     * refilled in place, but for filters other than ordinal 0 mAdItems keeps its earlier list
     * until applyFilter runs.
     */
    fun sortItems(sortType: String) {
        val comparator = CampaignSortComparator(sortType, this)

        filteredItems.sortWith { first, second -> comparator.invoke(first, second) }

        allItems.clear()
        allItems.addAll(filteredItems)

        if (houseItems.isNotEmpty()) {
            val comparator = PriorityComparator()
            houseItems.sortWith { first, second -> comparator.invoke(first, second) }
            for (i in houseItems.indices) {
                val item = houseItems[i]
                // orderSeq is 1-based, so 3 lands at index 2. Each insert shifts the later
                // entries, so the order from HouseComparator changes where each item ends up. A
                // orderSeq below 1 throws, and one above size + 1 goes to the end.
                allItems.add(minOf(item.orderSeq - 1, allItems.size), item)
            }
        }
    }

    /**
     * Order matters here: sortItems fills allItems before applyFilter reads it, and the categories
     * are built from the result; with listMode 0 the chosen category survives new data, otherwise
     * it resets to ENTIRE.
     */
    fun setData(
        list: ArrayList<CampItem>, houseList: ArrayList<CampItem>,
        bannerList: ArrayList<CampItem>, listMode: Int
    ) {
        filteredItems = list
        houseItems = houseList
        bannerItems = bannerList
        this.listMode = listMode

        sortItems(strSort!!)

        if (listMode == 0) {
            applyFilter()
        } else {
            currentType = CampaignType.ENTIRE
            applyFilter()
        }

        // Categories are taken from all items, so a picked category keeps the other chips. They
        // are added in a fixed order: VISIT, JOIN, QUICK_JOIN, SUBSCRIBE_SNS.
        val categories = ArrayList<CampaignType>()

        val visitMatcher = CampaignFilter(0)
        // Each CampaignFilter result is cast to Boolean; one match anywhere in allItems, house
        // items included, is enough to add that category, and no items at all leave categoryList
        // empty.
        if (allItems.stream().anyMatch { item -> visitMatcher.invoke(item) as Boolean }) {
            categories.add(CampaignType.VISIT)
        }
        val joinMatcher = CampaignFilter(1)
        if (allItems.stream().anyMatch { item -> joinMatcher.invoke(item) as Boolean }) {
            categories.add(CampaignType.JOIN)
        }
        val quickJoinMatcher = CampaignFilter(2)
        if (allItems.stream().anyMatch { item -> quickJoinMatcher.invoke(item) as Boolean }) {
            categories.add(CampaignType.QUICK_JOIN)
        }
        val subscribeSnsMatcher = CampaignFilter(3)
        if (allItems.stream().anyMatch { item -> subscribeSnsMatcher.invoke(item) as Boolean }) {
            categories.add(CampaignType.SUBSCRIBE_SNS)
        }

        categoryList = categories
        d()
    }

    /**
     * Ordinal 0 hands over allItems itself, so a later sortItems call changes the shown rows in
     * place; ordinals 1 to 4 build new lists by bm values, e.g. bm 6, 7 or 8 for ordinal 1, and
     * any other ordinal shows no items.
     */
    fun applyFilter() {
        // keeps the items whose campaign type belongs to the selected category
        mAdItems = when (currentType.ordinal) {

            0 -> allItems

            1 -> {
                val list = ArrayList<CampItem>()
                for (item in allItems) {
                    if (item.bm == 7 || item.bm == 8 || item.bm == 6) list.add(item)
                }
                list
            }

            2 -> {
                val list = ArrayList<CampItem>()
                for (item in allItems) {
                    if (item.bm == 1) list.add(item)
                }
                list
            }

            3 -> {
                val list = ArrayList<CampItem>()
                for (item in allItems) {
                    if (item.bm == 3 || item.bm == 2) list.add(item)
                }
                list
            }

            4 -> {
                val list = ArrayList<CampItem>()
                for (item in allItems) {
                    if (item.bm == 5) list.add(item)
                }
                list
            }

            else -> ArrayList()
        }

        // The rows are rebuilt from the filtered list.
        d()
    }

    /**
     * Builds a new AdRequest on each call from the same preferences and requests an impression for
     * the campId with the first creative's bannerType, passing VisitCallback(0) as the callback.
     */
    fun trackItemView(item: CampItem) {
        val prefs = mContext.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)
        val request = AdRequest(prefs)
        request.requestImpression(
            item.campId,
            (ListUtils.listN(0, item.ctvList) as AdBanner).bannerType,
            VisitCallback(0)
        )
    }

    /**
     * linkUrl comes from the item's nstKey and must be non-null, or the !! throws when the click
     * listener is built.
     */
    fun setCallButtonStyle(
        holder: ItemViewHolder,
        item: AdCampaign,
        linkUrl: String?
    ) {

        holder.actionText.setText(R.string.direct_link)
        holder.cardItem.setOnClickListener(
            PushClickListener(this, item, linkUrl!!, 6)
        )
    }
}
