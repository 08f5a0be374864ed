/*
 * Shows one dot per page in a centered horizontal row and marks the current page. setCount
 * rebuilds the dots and selects page 0. setIndex then swaps backgrounds by position, so it relies
 * on the children being exactly the ImageViews that setCount added.
 */
package com.eltarix.kshop.ui.mobilelive.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.eltarix.kshop.R

import util.CookieHelper

class LivePagerIndicator : LinearLayout {
    private var pageCount: Int = 0

    constructor(context: Context?) : super(context) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    /**
     * Rebuilds from scratch on every call. Every dot but the first gets a start margin of
     * CookieHelper.dpToPixel(4), and each dot is tagged with its index. A count of 0 leaves the
     * view empty.
     */
    fun setCount(count: Int) {
        removeAllViews()
        gravity = Gravity.CENTER
        pageCount = count
        for (i in 0 until count) {
            ImageView(context).apply {
                background = ContextCompat.getDrawable(context, R.drawable.pager_indicator)
                layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                if (i != 0) {
                    val param = layoutParams as LayoutParams
                    param.marginStart = CookieHelper.dpToPixel(4)
                }
                tag = i
                addView(this)
            }
        }
        setIndex(0)
    }

    /**
     * Only pageCount children are touched. An index outside 0 until pageCount leaves every dot
     * unselected. For example, after setCount(3), setIndex(2) selects the third dot only.
     */
    fun setIndex(index: Int) {
        for (i in 0 until pageCount) {
            if (i == index) {
                val image = getChildAt(i) as ImageView
                image.background = ContextCompat.getDrawable(context, R.drawable.pager_indicator_sel)
            } else {
                val image = getChildAt(i) as ImageView
                image.background = ContextCompat.getDrawable(context, R.drawable.pager_indicator)
            }
        }
    }
}
