/*
 * Shows the details of one ad campaign, which arrives as a parcelable in the launching intent.
 * onCreate pads the content for the system bars and reads the display settings from the
 * "NStationSDK" preferences. It then loads the first creative's image with Glide, renders the HTML
 * title, reward and notices, and sends a view-count request that DetailCampaignCallbacks answers.
 * The shared CampaignPresenter is attached in both onCreate and onResume. activityStates records
 * this activity from its first resume until destroy. It finishes on a new intent that carries
 * finish_sdk_activities, and its receiver for "action_detail_finish" is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.mitetix.nstation.ui.activity

import app.ad.AdBanner
import app.ad.AdCampaign
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.api.AdRequest
import base.AppContext
import app.campaign.CampaignPresenter
import app.campaign.NStationUtils
import com.bumptech.glide.Glide
import com.eltarix.kshop.R
import device.ReceiverRegistrar
import java.util.Locale
import ui.listeners.DetailCampaignCallbacks
import ui.listeners.DetailClickListener
import app.receivers.EventReceiver
import util.ListUtils

class DetailActivity : AppContext() {
    //~ Properties ---------------------------------------------------------------------------------

    // Preferences
    lateinit var spf: SharedPreferences

    // Context Managers
    val finishReceiver = EventReceiver(6, this)
    lateinit var cp: CampaignPresenter

    // Views

    lateinit var tvJoin: TextView

    // Data
    lateinit var camp: AdCampaign

    //~ Methods ------------------------------------------------------------------------------------

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_detail)

        val root = this.window.decorView.findViewById<View>(android.R.id.content)
        // Pads the root by the system-bar insets and returns CONSUMED, so child views do not apply
        // those insets again.
        val listener_1 = OnApplyWindowInsetsListener { view: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            WindowInsetsCompat.CONSUMED
        }
        ViewCompat.setOnApplyWindowInsetsListener(root, listener_1)
        // Asks for an insets pass now, so the listener runs even if insets were already
        // dispatched.
        ViewCompat.requestApplyInsets(root)

        this.spf = this.getSharedPreferences("NStationSDK", MODE_PRIVATE)
        // The footer stays visible when this preference has never been written.
        val showFooter = this.spf.getBoolean("PREFER_FOOTER_VISIBILITY", true)

        // Get intent params
        this.camp = this.intent.getParcelableExtra<AdCampaign>("INTENT_CAMP_PARCELABLE")!!

        // Creates the presenter singleton on first use. attachContext then points it at this
        // activity.
        if (CampaignPresenter.instance == null) {
            CampaignPresenter.instance = CampaignPresenter()
        }
        this.cp = CampaignPresenter.instance!!
        this.cp.attachContext(this)

        // Setup listeners
        val txt_title = this.findViewById<View>(R.id.actionbar_title) as TextView
        txt_title.setText(R.string.actionbar_detail)

        val btn_back = this.findViewById<View>(R.id.actionbar_back)
        // The second argument picks the action: 0 is used for the back button and 1 for share.
        btn_back.setOnClickListener(DetailClickListener(this, 0))

        val btnShare = this.findViewById<View>(R.id.actionbar_share)
        btnShare.setOnClickListener(DetailClickListener(this, 1))

        val imgCampaign = this.findViewById<ImageView>(R.id.dtl_campaign_image)
        val imgGif = this.findViewById<ImageView>(R.id.dtl_campaign_gif)
        val tvTitle = this.findViewById<TextView>(R.id.dtl_campaign_title)
        val tvReward = this.findViewById<TextView>(R.id.dtl_campaign_reward)
        val footer = this.findViewById<View>(R.id.footer_layout)
        footer.setVisibility((if ((showFooter == true)) View.VISIBLE else View.GONE))

        // Populate views
        imgGif.setVisibility(View.GONE)

        // Load the first creative's image, falling back to the GIF view
        if ((ListUtils.listN(0, this.camp.ctvList) as AdBanner).bannerImage!!.length > 0) {
            Glide.with(this).load((ListUtils.listN(0, this.camp.ctvList) as AdBanner).bannerImage).into(imgCampaign)
        } else if ((ListUtils.listN(0, this.camp.ctvList) as AdBanner).bannerTitle!!.length > 0) {
            Glide.with(this).load((ListUtils.listN(0, this.camp.ctvList) as AdBanner).bannerTitle).into(imgCampaign)
        } else {
            imgCampaign.setVisibility(View.GONE)
            imgGif.setVisibility(View.VISIBLE)

            Glide.with(this).load((ListUtils.listN(0, this.camp.ctvList) as AdBanner).bannerLink).into(imgGif)
        }

        tvTitle.setText(Html.fromHtml(this.camp.campaignName!!, Html.FROM_HTML_MODE_LEGACY))

        this.tvJoin = this.findViewById<TextView>(R.id.dtl_campaign_join)
        val fontColor = this.getColor(R.color.main)
        // -1 is passed on to formatPrice when no decimal setting is stored.
        val decimal = this.spf.getInt("PREFER_PRICE_DECIMAL", -1)
        val strRewardPrice = NStationUtils.formatPrice(decimal, this.camp.rewardPrice)

        // If formatPrice returns "1,000" and priceMark is "P", pointText is "1,000P".
        val pointText = String.format(Locale.KOREA, "%s%s", strRewardPrice, this.camp.priceMark)
        // The reward description comes first, followed by the point text in the main colour,
        // enlarged and bold.
        val descText = this.camp.rewardDescription + "<font color=\"" + fontColor + "\"> <big> <b>" + pointText + "<b> <big> </font>"
        tvReward.setText(Html.fromHtml(descText, Html.FROM_HTML_MODE_LEGACY))
        this.tvJoin.text = this.camp.ctaText

        val notice = this.findViewById<View>(R.id.dtl_campaign_notice) as TextView
        notice.setText(Html.fromHtml(this.camp.joinDescription!!, Html.FROM_HTML_MODE_LEGACY))

        // Join notice
        val strNotice = this.spf.getString("PREFER_NOTICE_CONTENTS", null)
        val tvNotice = this.findViewById<View>(R.id.dtl_campaign_join_notice) as TextView
        tvNotice.setText(Html.fromHtml(strNotice!!, Html.FROM_HTML_MODE_LEGACY))

        // Count views
        val request = AdRequest(this.spf)
        val campId = this.camp.campaignId
        // The first creative's bannerType is what gets sent as the ctvid parameter.
        val ctvId = (ListUtils.listN(0, this.camp.ctvList) as AdBanner).bannerType
        val callback = DetailCampaignCallbacks(this)
        request.requestUrl = "${request.hostUrl}/view"
        request.requestMethod = "GET"
        request.callback = callback
        val params = request.params
        params.put("mkey", request.mediaKey)
        params.put("mckey", request.mediaCampaignKey)
        params.put("userid", request.userId)
        params.put("campid", campId)
        params.put("ctvid", ctvId)
        // DetailCampaignCallbacks receives the response of this view-count request.
        request.send()

        // Register receiver
        ReceiverRegistrar.register(this, this.finishReceiver, IntentFilter("action_detail_finish"))
    }

    protected override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Other SDK screens can close this one by relaunching it with this extra set to true.
        if (intent != null && intent.getBooleanExtra("finish_sdk_activities", false)) finish()
    }

    protected override fun onResume() {
        super.onResume()
        this.cp.attachContext(this)
        // This entry stays true after pausing and is cleared only in onDestroy.
        NStationUtils.activityStates.put(DetailActivity::class.java.name, true)
    }

    protected override fun onDestroy() {
        // This assumes onCreate completed its registration; unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(this.finishReceiver)
        this.cp.unregisterAuthReceiver(this)
        NStationUtils.activityStates.put(DetailActivity::class.java.name, false)
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
