/*
 * Shows a product's discount labels in horizontal rows inside a vertical layout, adding them only
 * after this view has a width. setProductInfo clears the view and posts addDiscountLabels, which
 * tests product fields in a fixed order and hands each match to addDiscountLabel. rowWidth,
 * currentRow and itemCount carry the row state between those calls.
 */
package com.eltarix.kshop.ui.mobilelive.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.eltarix.kshop.R
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse

import util.CookieHelper

import util.HashUtils

class ProductDiscountView : LinearLayout {
    /**
     * Width taken in the current row: the label widths plus the gaps after each first label.
     */
    private var rowWidth = 0
    private var currentRow: LinearLayout? = null
    /**
     * Number of labels placed in the current row; three is the cap.
     */
    private var itemCount = 0
    private var pendingLabels: Runnable? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun startNewRow() {
        val row = LinearLayout(context).apply {
            layoutParams =
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
                    it.topMargin = CookieHelper.dpToPixel(3)
                }
            orientation = HORIZONTAL
        }
        currentRow = row
        rowWidth = 0
        itemCount = 0
        addView(row)
    }

    private fun addDiscountLabel(colorResId: Int, discountLabel: String) {
        LayoutInflater.from(context).inflate(R.layout.v_product_discount, this, false).apply {
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            findViewById<TextView>(R.id.tv_discount).run {
                text = discountLabel
                setTextColor(ContextCompat.getColor(context, colorResId))
            }
            // measure(0, 0) passes UNSPECIFIED specs, so measuredWidth below is the label's own
            // natural width.
            measure(0, 0)

            // itemCount is 0 only for the first label after setProductInfo, because a rejected
            // label never raises it. In effect, all labels share one row.
            if (itemCount == 0) {
                startNewRow()
            }
            this@ProductDiscountView.measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY)
            rowWidth += measuredWidth
            // A label after the first in the row adds a CookieHelper.dpToPixel(10) gap to rowWidth
            // and shows its dot as a separator.
            if (currentRow?.childCount != 0) {
                rowWidth += CookieHelper.dpToPixel(10)
                findViewById<ImageView>(R.id.iv_dot).visibility = VISIBLE
            }
            // Rejects a label that overflows or would be a fourth. Example at width 300: labels of
            // 100, 80 and 90 give 100, then 190, then 290, and a fourth is dropped. A rejected
            // label's width stays in rowWidth, so all later labels are dropped too.
            if (rowWidth > this@ProductDiscountView.width || itemCount == 3) {
                return
            }
            // So a row never starts with a separator dot.
            if (currentRow?.childCount == 0) {
                findViewById<ImageView>(R.id.iv_dot).visibility = GONE
            }
            currentRow?.addView(this)
            itemCount++
        }
    }

    private fun addDiscountLabels(
        productInfo: GetBroadcastMainListResponse.PrdList,
        view: ProductDiscountView
    ) {

        // Labels are tried in this order, so earlier ones win the limited space. The first three
        // use R.color.ff4056 and the last three use gray_999999.
        if (productInfo.mcPnMaxSvngAmt > 0) {
            view.addDiscountLabel(
                R.color.ff4056,
                view.context.getString(
                    R.string.text_discount_condition,
                    HashUtils.getConvertCurrency(productInfo.mcPnMaxSvngAmt.toString())
                )
            )
        }


        if (productInfo.isImmediateDc == "Y") {
            view.addDiscountLabel(R.color.ff4056, view.context.getString(R.string.text_direct_coupon))
        }

        if (productInfo.isClaimDc == "Y") {
            view.addDiscountLabel(R.color.ff4056, view.context.getString(R.string.text_claim_coupon))
        }

        if (productInfo.isDlvf == "Y") {
            view.addDiscountLabel(R.color.gray_999999, view.context.getString(R.string.text_free_deliver))
        }

        if (productInfo.mcLngtrIntfInttMms > 0) {
            view.addDiscountLabel(R.color.gray_999999, view.context.getString(R.string.text_usual_installment))
        }

        if (productInfo.isCoupon == "Y") {
            view.addDiscountLabel(R.color.gray_999999, view.context.getString(R.string.text_coupon))
        }
    }

    /**
     * Resetting itemCount and removing all views lets the posted run start a fresh row for this
     * product.
     */
    fun setProductInfo(productInfo: GetBroadcastMainListResponse.PrdList) {
        itemCount = 0
        removeAllViews()
        orientation = LinearLayout.VERTICAL
        val view = this
        // Posted so labels are added after layout, once width is known for the overflow check.
        // A product set again before that replaces the pending labels.
        removeCallbacks(pendingLabels)
        pendingLabels = Runnable {
            addDiscountLabels(productInfo, view)
        }.also { post(it) }
    }
}
