/*
 * Wraps an AdCarouselPagerView with a title, an optional "more" link and an error panel that has a
 * refresh button. setList and setError switch between the pager and the error panel. In init, the
 * "more" link is shown only when the "NStationSDK" preferences hold a PREFER_MCKEY_OFFERWALL value
 * of 0 or more. Item clicks and swipes from the pager are routed to listeners built around this
 * view.
 */
package com.mitetix.nstation.ui.control

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ad.CampItem
import app.ui.listener.CampPresenter
import app.ui.listener.RefreshClickListener
import com.mitetix.nstation.R
import io.sentry.util.k_2

class AdCarouselView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    companion object {
        private const val DEFAULT_VALUE = 0
    }

    private val adCarouselPagerView: AdCarouselPagerView
    private val moreLayout: LinearLayout
    private val titleText: TextView
    private val errorRefreshLayout: LinearLayout
    private val errorCodeText: TextView
    private val rewardButton: TextView

    private val pendingItems = ArrayList<CampItem>()

    init {
        inflate(getContext(), R.layout.nads_carousel_view, this)

        adCarouselPagerView = findViewById(R.id.adCarouselPagerView)
        // The result is not kept; only the lookup runs.
        findViewById<TextView>(R.id.moreText)
        titleText = findViewById(R.id.titleText)
        moreLayout = findViewById(R.id.moreLayout)
        errorRefreshLayout = findViewById(R.id.errorRefreshLayout)
        errorCodeText = findViewById(R.id.errorCodeText)
        rewardButton = findViewById(R.id.rewardTaskRefreshText)

        val sp = getContext().getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)
        // A missing key reads as -1, which hides the "more" link.
        val mcKey = sp.getInt("PREFER_MCKEY_OFFERWALL", -1)

        if (mcKey > -1) {
            moreLayout.visibility = View.VISIBLE
            // This view and a second argument are passed to RefreshClickListener; setError passes
            // a different argument to the same listener type.
            moreLayout.setOnClickListener(RefreshClickListener(this, DEFAULT_VALUE))
        } else {
            moreLayout.visibility = View.GONE
        }

        adCarouselPagerView.setOnItemClick(CampPresenter(this))
        adCarouselPagerView.setOnItemSwipe(k_2(19, this))
    }

    fun setError(code: String) {
        // INVISIBLE keeps the pager's space in the layout while the error panel is shown, unlike
        // GONE.
        adCarouselPagerView.visibility = View.INVISIBLE
        errorRefreshLayout.visibility = View.VISIBLE
        rewardButton.setOnClickListener(RefreshClickListener(this, 1))
        // The code string is shown exactly as given.
        errorCodeText.text = code
    }

    fun setList(camps: ArrayList<CampItem>) {
        // Setting a list always hides any error panel left over from an earlier setError.
        adCarouselPagerView.visibility = View.VISIBLE
        errorRefreshLayout.visibility = View.GONE
        adCarouselPagerView.setList(camps)
    }

    fun setPriceDecimal(priceDecimal: Int) {
        adCarouselPagerView.setPriceDecimal(priceDecimal)
    }

    fun setTitleText(text: String?) {
        titleText.text = text
    }
}
