/*
 * Compares two campaign items for sorting the offer list. An item with featured equal to 1 goes
 * ahead of one that is not featured. Otherwise, sortType is matched against the host's sort string
 * resources to choose the ordering: last updated, view count or a default.
 */
package app.camp.ui

import app.ad.AdBanner
import app.ad.CampItem
import com.eltarix.kshop.R
import util.ListUtils

class CampaignSortComparator(val sortType: String, val host: OfferListAdapter) :
    Function2<CampItem, CampItem, Int> {
    override fun invoke(a: CampItem, b: CampItem): Int = run {
        val scoreA = a.orderSeq
        val scoreB = b.orderSeq
        // The two "views" values are the items' campId fields.
        val viewsA = a.campId
        val viewsB = b.campId
        val isFeaturedA = a.featured
        val isFeaturedB = b.featured
        // Each item's banners are read through ListUtils.listN with index 0, and the result must be an
        // AdBanner.
        val T = ListUtils.listN(0, a.ctvList) as AdBanner
        val text1 = T.bannerTitle
        val text2 = (ListUtils.listN(0, b.ctvList) as AdBanner).bannerTitle

        when {
            // First priority: Featured ads (featured == 1) go to top
            isFeaturedA == 1 && isFeaturedB != 1 -> isFeaturedB.compareTo(isFeaturedA)
            isFeaturedA != 1 && isFeaturedB == 1 -> isFeaturedB.compareTo(isFeaturedA)
            // Then sort by selected criteria
            else -> {
                if (this.sortType == host.context.getString(R.string.sort_by_last_updated)) {
                    if (host.listDisplayType == 2) {
                        scoreA.compareTo(scoreB)
                    } else if (text1!!.isNotEmpty() && text2!!.isEmpty()) {
                        text2.compareTo(text1)
                    } else if (text1.isEmpty() && text2!!.isNotEmpty()) {
                        text2.compareTo(text1)
                    } else {
                        // When both titles are empty or both are set, items fall back to ascending
                        // orderSeq.
                        scoreA.compareTo(scoreB)
                    }
                } else if (this.sortType == host.context.getString(R.string.sort_by_view_count)) {
                    // The view-count sort orders campId ascending, and any other sortType orders
                    // it descending.
                    viewsA.compareTo(viewsB)
                } else {
                    viewsB.compareTo(viewsA)
                }
            }
        }
    }
}
