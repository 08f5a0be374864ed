/*
 * Reacts to tab selection by moving a pager or refreshing an offer wall list; reselection and
 * unselection do nothing for any kind. For the offer wall, tab 0 feeds the adapter offers,
 * carousels and campaigns. Any other tab feeds it banners, notices and pending offers, and each
 * call passes the tab's position.
 */
package app.ui.tabs

import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.offerwall.OfferwallFragment
import com.google.android.material.tabs.TabLayout

/**
 * tabKind decides how target is cast: 0 as ViewPager, 1 as ViewPager2, anything else as
 * OfferwallFragment, and a mismatch throws ClassCastException.
 */
class TabListener(val tabKind: Int, val target: Any) : TabLayout.OnTabSelectedListener {

    private fun onTabCreated(p0: TabLayout.Tab) {}

    private fun onTabRemoved(p0: TabLayout.Tab) {}

    private fun onTabUpdated(p0: TabLayout.Tab) {}

    private fun onTabNoop(p0: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {
        when (tabKind) {
            0 -> {
            }
            1 -> {
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        when (tabKind) {
            0 -> {
                (target as ViewPager).setCurrentItem(tab.position)
                return
            }
            1 -> {
                (target as ViewPager2).setCurrentItem(tab.position)
                return
            }
            else -> {
                val owner = target as OfferwallFragment
                val selectedIndex = tab.position
                if (selectedIndex == 0) {
                    // The fragment's adapter must be set before a tab is selected, or the !!
                    // throws a NullPointerException.
                    owner.adapter!!.setData(owner.offers, owner.carousels, owner.campaigns, tab.position)
                    return
                } else {
                    owner.adapter!!.setData(owner.banners, owner.notices, owner.pendingOffers, tab.position)
                    return
                }
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        when (tabKind) {
            0 -> {
            }
            1 -> {
            }
        }
    }
}
