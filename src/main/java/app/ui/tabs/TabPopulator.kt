/*
 * Adds tabs to a TabLayout, one for each adapter item, and keeps the selected tab in step with a
 * ViewPager2. For each item it obtains a tab from the layout and sets its background from the
 * carousel view's selectedCurrency. It then passes the tab back to the layout. populateTabs casts
 * tabLayout to TabLayout and carouselHolder to k_2, which the three-argument constructor supplies
 * directly.
 */
package app.ui.tabs

import android.view.KeyEvent
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.eltarix.kshop.MainActivity
import com.eltarix.kshop.R
import com.mitetix.nstation.ui.control.AdCarouselPagerView
import common.DefaultValue
import io.sentry.util.k_2
import recycler.ItemAdapter

class TabPopulator {
    var adapter: Any? = null
    val carouselHolder: Any?
    val tabLayout: KeyEvent.Callback
    var pager: Any? = null
    var pending: Boolean = false

    constructor(activity: MainActivity) {
        tabLayout = activity
        carouselHolder = DefaultValue.INSTANCE
    }

    constructor(tabLayout: TabLayout, pager: ViewPager2, carousel: k_2) {
        this.tabLayout = tabLayout
        this.pager = pager
        this.carouselHolder = carousel
    }

    fun populateTabs() {
        val layout = tabLayout as TabLayout
        layout.k()
        val dataAdapter = adapter as ItemAdapter?
        if (dataAdapter != null) {
            val itemCount = dataAdapter.itemCount()
            var index = 0
            while (index < itemCount) {
                val tab = layout.i()
                val holder = carouselHolder as k_2
                val carouselView = holder.e as AdCarouselPagerView
                val currency = carouselView.selectedCurrency
                // 1-based case index of the style, -1 when none is set
                val marker = if (currency == null) -1 else currency.ordinal + 1
                // Values 1 and 2, the first two enum constants, get the isolated background, and 3
                // gets the first background. The value -1, or any value above 3, leaves the tab's
                // background unchanged.
                when (marker) {
                    1, 2 -> {
                        tab.g.setBackground(carouselView.context.getDrawable(R.drawable.tab_bg_isolated))
                    }
                    3 -> {
                        tab.g.setBackground(carouselView.context.getDrawable(R.drawable.tab_bg_first))
                    }
                }
                layout.b(tab, false)
                index++
            }
            if (itemCount > 0) {
                val lastIndex = layout.tabCount - 1
                // Clamping keeps the index in range: a pager on item 7 with 5 tabs gives min(7, 4)
                // = 4.
                val target = Math.min((pager as ViewPager2).currentItem, lastIndex)
                if (target != layout.selectedTabPosition) {
                    layout.l(layout.h(target), true)
                }
            }
        }
    }
}
