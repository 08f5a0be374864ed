/*
 * Shows one or more promotion popups as a horizontally scrolling, snapping image pager inside a
 * BaseDialog, with close and stop-watching controls. The caller passes the popup array and a
 * PromotionInterface, and the dialog reports start, cancel, close and banner taps back through it.
 * Each user-visible step is also sent to analytics, under an employee or a normal popup category.
 * onCreate wires the buttons, picks the stop text from the first popup's no-display day count,
 * then attaches the adapter, indicator and snap helper. The inner adapter reads the outer list
 * directly for its count, image URLs and links.
 */
package com.eltarix.kshop.ui.popup

import analytics.GaEvent
import analytics.AnalyticsHelper
import analytics.GaCategory
import analytics.GaEventLabel
import base.BaseDialog
import display.DisplayUtils
import com.bumptech.glide.request.RequestOptions
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.eltarix.kshop.R
import com.eltarix.kshop.model.network.IntroResponse
import com.eltarix.kshop.ui.component.easyviewindicator.RecyclerViewIndicator
import com.eltarix.kshop.util.SnapPagerScrollListener
import snap.BannerSnapHelper

/**
 * 노출 배너
 */
class PromotionDialog(
    context: Context,
    val isEmployeePopup: Boolean = false,
    val list: Array<IntroResponse.Data.Popup>,
    val call: PromotionInterface
) : BaseDialog(
    context,
    true
) {
    // View
    val indicator by lazy { findViewById(R.id.blackbox_gallery_list_dialog_indicator) as RecyclerViewIndicator }
    val recyclerView by lazy { findViewById(R.id.blackbox_gallery_list_dialog_recyclerview) as RecyclerView }
    /**
     * dialogRoot is read by the adapter only for its measured width when a banner is bound.
     */
    val dialogRoot by lazy { findViewById(R.id.blackbox_gallery_list_dialog_root) as ConstraintLayout }

    // Adapter
    val adapter = PromotionAdapter()

    // 팝업 노출정책에 따라 노출할지 말지(true: 미노출 / false: 노출)
    private var stopWatching = false

    override fun getContainerLayout(): Int {
        return R.layout.dialog_promotion
    }

    /**
     * The height is fixed: 406 passed through DisplayUtils.dpToPx for this context.
     */
    override fun getContainerHeight(): Int {
        return DisplayUtils.dpToPx(
            context,
            406f
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // close
        findViewById<View>(R.id.blackbox_gallery_list_dialog_close).setOnClickListener(
            View.OnClickListener { view ->
                sendGaEvent(GaEventLabel.POPUP_CLOSE)
                // close(false) tells the caller the popup may keep being shown, per the
                // interface's check flag.
                call.close(false)
                dismiss()
            })

        // stop clicked
        findViewById<View>(R.id.blackbox_gallery_list_dialog_stop_container).setOnClickListener(
            View.OnClickListener { view ->
                sendGaEvent(GaEventLabel.STOP_WATCHING)
                // close(true) asks the caller not to show the popup, and it is sent before the
                // dialog is dismissed.
                stopWatching = true
                call.close(true)
                dismiss()
            })

        // 팝업 노출정책에 따른 텍스트 변경 0:숨김 / 7:1주일동안 보지 않기 / 그 외:1일간 보지않기
        val popup = list.firstOrNull()
        // Only the first popup's policy drives the stop text. A missing, empty, non-numeric or
        // negative count falls back to "1".
        var days = popup?.popNotExpoDurDdCunt ?: ""
        // For example, null or "" becomes "1". "abc" gives toIntOrNull null, which becomes -1 and
        // so "1". "-3" becomes "1". "07" stays "07", matches neither "0" nor "7", and gets the
        // one-day text.
        if (TextUtils.isEmpty(days) || (days.toIntOrNull() ?: -1) < 0) {
            days = "1"
        }
        // The when compares strings, so only an exact "0" hides the stop option and only an exact
        // "7" gets the weekly text.
        when (days) {
            "0" -> findViewById<LinearLayout>(R.id.blackbox_gallery_list_dialog_stop_container).visibility =
                View.GONE

            "7" -> {
                findViewById<TextView>(R.id.blackbox_gallery_promotion_dialog_stop_text).text =
                    context.getString(R.string.promotion_dialog_stop_text_7)
                findViewById<LinearLayout>(R.id.blackbox_gallery_list_dialog_stop_container).visibility =
                    View.VISIBLE
            }

            else -> {
                findViewById<TextView>(R.id.blackbox_gallery_promotion_dialog_stop_text).text =
                    context.getString(R.string.promotion_dialog_stop_text_1)
                findViewById<LinearLayout>(R.id.blackbox_gallery_list_dialog_stop_container).visibility =
                    View.VISIBLE
            }
        }

        // set
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // snap
        indicator.setRecyclerView(recyclerView)
        // The scroll listener is added before the helper is attached, and its EmptySnapListener
        // means snap changes trigger nothing here.
        val helper = BannerSnapHelper()
        val listener = SnapPagerScrollListener(helper, 0, true, EmptySnapListener())
        recyclerView.addOnScrollListener(listener)
        helper.attachToRecyclerView(recyclerView)

        // A single banner gets no page indicator.
        if (list.size > 1) {
            indicator.visibility = View.VISIBLE
        } else {
            indicator.visibility = View.GONE
        }
    }

    /**
     * SHOW is logged on each call, before the dialog appears; the caller is notified later in
     * onStart.
     */
    override fun show() {
        sendGaEvent(GaEventLabel.SHOW)

        super.show()
    }

    override fun onStart() {
        super.onStart()
        call.start()
    }

    /**
     * This logs POPUP_CANCEL after the base cancel. onSlidingOut below makes the same caller
     * cancel() call but logs POPUP_CLOSE instead.
     */
    override fun cancel() {
        super.cancel()

        sendGaEvent(GaEventLabel.POPUP_CANCEL)
        call.cancel()
    }

    /**
     * Sliding out notifies the caller first and logs afterwards, the reverse of the order in
     * cancel().
     */
    override fun onSlidingOut() {
        call.cancel()

        sendGaEvent(GaEventLabel.POPUP_CLOSE)
    }

    /**
     * The category is chosen from isEmployeePopup, so every event from one dialog carries the same
     * category.
     */
    private fun sendGaEvent(label: GaEventLabel) {
        val category = if (isEmployeePopup) {
            GaCategory.MAIN_EMPLOYEE_POPUP
        } else {
            GaCategory.MAIN_NORMAL_POPUP
        }

        val event = GaEvent.GaEventParams(category = category, label = label)
        AnalyticsHelper.sendGAEvent(event)
    }

    /**
     * Callbacks go to the dialog's owner. start comes from onStart, cancel from cancel or
     * slide-out, moveList with a tapped banner's non-empty link, and close from the two buttons.
     */
    interface PromotionInterface {
        fun start()

        fun cancel()

        fun moveList(link: String)

        /**
         * @param check 팝업 노출정책에 따라 노출할지 말지(true: 미노출 / false: 노출)
         */
        fun close(check: Boolean)
    }

    /**
     * Holds one banner image. bind sets its margins and loads the URL with a centre crop and
     * rounded corners.
     */
    class PromotionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val itemImage: ImageView

        init {
            itemImage = itemView.findViewById(R.id.blackbox_gallery_promotion_item_image)
        }

        fun bind(position: Int, imageUrl: String, itemCount: Int, rootWidth: Int) {
            //배너 버튼 아이템이 하나일 경우 중앙 정렬되도록 설정
            if (itemCount == 1) {
                // A lone banner is centred by splitting the leftover width. With rootWidth 1080
                // and dpToPx(248) returning 744, each side gets (1080 - 744) / 2 = 168.
                val params = itemImage.layoutParams as ConstraintLayout.LayoutParams
                val margin: Int =
                    (rootWidth - DisplayUtils.dpToPx(itemView.context, 248f)) / 2
                params.rightMargin = margin
                params.leftMargin = margin
                itemImage.layoutParams = params
            } else {
                val params = itemImage.layoutParams as ConstraintLayout.LayoutParams
                // With several banners, every item gets a 16 left margin and only the last also
                // gets a 16 right margin. Other items keep the right margin the inflated layout
                // gives them.
                if (position == 0) {
                    params.leftMargin = DisplayUtils.dpToPx(itemView.context, 16f)
                } else {
                    params.leftMargin = DisplayUtils.dpToPx(itemView.context, 16f)
                }
                if (position == itemCount - 1) {
                    params.rightMargin = DisplayUtils.dpToPx(itemView.context, 16f)
                }
                itemImage.layoutParams = params
            }

            val requestManager = Glide.with(itemView.context).load(imageUrl)

            val requestOptions = RequestOptions()
            // The corner radius is dpToPx(2). CenterCrop is listed before RoundedCorners, so the
            // rounding applies to the already cropped image.
            val width = DisplayUtils.dpToPx(
                itemView.context,
                2f
            )
            requestManager
                .apply(
                    requestOptions
                        .transforms(CenterCrop(), RoundedCorners(width))
                )
                .into(itemImage)
        }
    }

    /**
     * Shows one page per popup, read straight from the outer list.
     */
    inner class PromotionAdapter : RecyclerView.Adapter<PromotionViewHolder>() {
        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Positions run from 0 to list.size - 1, so pos % list.size equals pos. Each position gets
         * its own view type, so a holder is only rebound at the position it was created for.
         */
        override fun getItemViewType(pos: Int): Int {
            return pos % list.size
        }


        override fun onBindViewHolder(
            viewHolder: PromotionViewHolder, position: Int
        ) {
            // dialogRoot reports width 0 until it is laid out, so early binds fall back to
            // dpToPx(360) for centring.
            val rootWidth =
                if (dialogRoot.width > 0) dialogRoot.width else DisplayUtils.dpToPx(context, 360f)
            viewHolder.bind(position, list[position].imgUrl, list.size, rootWidth)
            // The position is captured at bind time. A tap on a banner with an empty linkUrl does
            // nothing; otherwise the caller receives the link and the dialog closes.
            viewHolder.itemView.setOnClickListener(View.OnClickListener { view ->
                if (TextUtils.isEmpty(
                        list[position].linkUrl
                    )
                ) {
                    return@OnClickListener
                }
                call.moveList(list[position].linkUrl)
                dismiss()
            })
        }

        /**
         * viewType is ignored, and every type inflates the same item layout.
         */
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PromotionViewHolder {
            return PromotionViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_promotion_view, parent, false)
            )
        }
    }
}
