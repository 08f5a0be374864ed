/*
 * Holds references to the header row's views, each looked up once by id when the holder is built,
 * so binding code can set the chips, sort label, benefits total, category row and banner pager
 * without searching the view tree again.
 */
package app.camp.ui

import A1.j0_2

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.eltarix.kshop.R
import com.mitetix.nstation.ui.control.ChipButtons
import com.mitetix.nstation.ui.control.CustomShapePagerIndicator
import com.mitetix.nstation.ui.control.LoopingViewPager

class HeaderViewHolder(view: View) : j0_2(view) {

    val chipButtons: ChipButtons = view.findViewById(R.id.chipButton)
    val sortLayout: LinearLayout = view.findViewById(R.id.sort_view)
    val sortText: TextView = view.findViewById(R.id.sort_textview)
    /**
     * sortLabel and bannerIndicator are getters over sortText and pagerIndicator, so each pair
     * names the same view.
     */
    val sortLabel: TextView get() = sortText
    val benefitsLayout: ConstraintLayout = view.findViewById(R.id.layout_benefits)
    val totalPriceText: TextView = view.findViewById(R.id.text_total_price)
    val categoryLayout: LinearLayout = view.findViewById(R.id.category_cont)
    val viewPager: LoopingViewPager = view.findViewById(R.id.viewPager)
    val pagerIndicator: CustomShapePagerIndicator = view.findViewById(R.id.customIndicator)
    val bannerIndicator: CustomShapePagerIndicator get() = pagerIndicator
}
