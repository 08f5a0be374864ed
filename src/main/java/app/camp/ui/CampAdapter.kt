/*
 * Binds campaign items into list rows and decides what a tap on a row does. Every bind installs
 * two CampClickListeners, and both call onCampSelected with the item found at holder.b().
 * onCampSelected either opens DetailActivity or replaces the row's click listeners. It does this
 * directly, or later through CampLoadCallback objects that it hands to the shared
 * CampaignPresenter before calling navigateCampaign.
 */
package app.camp.ui

import A1.I_2
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import app.ad.AdCampaign
import app.ad.CampItem
import app.camp.presenter.CampPresenter
import app.campaign.CampaignPresenter
import app.campaign.NStationUtils
import app.notice.PushClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.offerwall.CampListener
import com.eltarix.kshop.R
import com.mitetix.nstation.ui.activity.DetailActivity
import java.util.Locale

class CampAdapter(context: Context, cp: CampaignPresenter): I_2<CampViewHolder>() {

    val context: Context = context

    val campController: CampaignPresenter = cp
    var campListener: CampListener? = null
    var localeIndex: Int = 0
    /**
     * Shared by all rows. At 0, GlobalLayoutTask leaves card widths alone; otherwise the value
     * only ever decreases, to a card's width when that card is narrower.
     */
    var iconWidth: Float = 0f
    var items: ArrayList<CampItem>? = ArrayList<CampItem>()
    /**
     * Read once at construction. A value above 0 is used as a drawable resource id for the badge,
     * and 0 hides the badge.
     */
    val preferredIcon: Int = context.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE).getInt("PREFER_APP_ICON", 0)

    override fun a(): Int {
        items?.apply {
            return size
        }

        return 0
    }

    override fun e(holder: CampViewHolder, position: Int) {
        // items must be non-null here; a null element falls through to the reset block after the
        // if.
        val item: CampItem? = items!![holder.b()]
        holder.run {
            if (item != null) {
                ctaText.visibility = View.GONE

                containerLayout.setOnClickListener(
                    CampClickListener(this@CampAdapter, holder, 0)
                )

                ConstraintSet().clone(contentLayout)

                actionButton.text = items!![position].cta
                priceText.setTextColor(
                    context.getColor(R.color.red)
                )

                // Holders are reused, so clickability left off by onCampSelected or
                // CampLoadCallback is reset here. Setting listeners again also makes the container
                // and button clickable.
                overlayLayout.background = null
                containerLayout.isEnabled = true
                actionButton.isEnabled = true
                actionButton.background = context.getDrawable(R.drawable.campaign_ad_background2)
                actionButton.setOnClickListener(
                    CampClickListener(this@CampAdapter, holder, 1)
                )

                subtitleText.text = items!![position].name
                titleText.text = items!![position].rewardDesc
                // For example, if formatPrice returns 1,000 and priceMark is P, the text is
                // +1,000P.
                priceText.text = "+%s%s".format(
                    Locale.KOREA,
                    NStationUtils.formatPrice(localeIndex, items!![position].rewardPrice),
                    items!![position].priceMark,
                )

                // ctvList must hold at least one entry; with DiskCacheStrategy.NONE the banner is
                // not written to Glide's disk cache.
                Glide.with(context)
                    .load(items!![position].ctvList!![0].bannerLink)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(bannerImage)

                preferredIcon.run adIcon@ {
                    if (this > 0) {
                        badgeCard.visibility = View.VISIBLE
                        badgeIcon.setImageResource(this)
                        return@adIcon
                    }

                    badgeCard.visibility = View.GONE
                }

                Glide.with(context)
                    .load(items!![position].ctvList!![0].bannerTitle)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iconImage)

                // A new listener is added on each bind; GlobalLayoutTask kind 0 removes it on its
                // first callback and fits mainCard to iconWidth.
                mainCard.viewTreeObserver.addOnGlobalLayoutListener(
                    GlobalLayoutTask(0, holder, this@CampAdapter)
                )
                return
            }

            // Null element: the row is restyled as centered text only, after which the exception
            // below reaches the caller.
            iconImage.setBackgroundColor(context.getColor(R.color.black))
            iconImage.setImageResource(0)
            bannerImage.visibility = View.GONE
            iconCard.visibility = View.GONE
            titleText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            ctaText.visibility = View.VISIBLE
            priceText.visibility = View.GONE
            overlayLayout.visibility = View.GONE
            overlayLayout.background = null
        }
        // a missing item cannot be bound
        throw NullPointerException()
    }

    override fun f(parent: ViewGroup, viewType: Int): CampViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.campaign_view, parent, false)
        return CampViewHolder(view)
    }

    /**
     * bm 1 opens DetailActivity. Otherwise convFlag, then the presenter's version list, decide how
     * this holder's listeners are replaced, either now or once the presenter calls back.
     */
    fun onCampSelected(item: CampItem?, viewHolder: CampViewHolder) {
        if (item!!.bm == 1) {
            // Here campListener must be a CampPresenter; its view supplies the Context that starts
            // the activity.
            val presenter = campListener!! as CampPresenter
            val campaign = AdCampaign(item.first, item.second, item.campId, item.bm, item.bmCheck, item.name, item.packageName, item.joinDesc, item.rewardDesc, item.cta, item.rewardPrice, item.priceMark, item.nstKey, item.convFlag, item.ctvList, item.browserType, item.retentionSec, item.retentionType)

            val view = presenter.view
            val intent = Intent(view.context, DetailActivity::class.java)
            intent.putExtra("INTENT_CAMP_PARCELABLE", campaign)
            view.context.startActivity(intent)
            return
        }

        campListener!!
        val version = campController.version
        val campaign = AdCampaign(item.first, item.second, item.campId, item.bm, item.bmCheck, item.name, item.packageName, item.joinDesc, item.rewardDesc, item.cta, item.rewardPrice, item.priceMark, item.nstKey, item.convFlag, item.ctvList, item.browserType, item.retentionSec, item.retentionType)

        val actionButton = viewHolder.actionButton
        // Priority 1 only rewires the button, passing the nst key in mode 1.
        if (item.convFlag == 1) {
            actionButton.setOnClickListener(
                PushClickListener(this, campaign, item.nstKey, 1)
            )
        } else if (version.contains(item.campId)) {
            viewHolder.overlayLayout.isClickable = false
            actionButton.isClickable = false
            viewHolder.containerLayout.setOnClickListener(
                PushClickListener(this, campaign, viewHolder, 2)
            )
        } else {
            // Each call overwrites both presenter fields, so only the most recently selected row's
            // callbacks stay registered when navigateCampaign answers.
            campController.state = CampLoadCallback(this, viewHolder, campaign, 0)
            campController.redirectUri = CampLoadCallback(this, viewHolder, campaign, 1)
            campController.navigateCampaign(campaign)
        }
    }
}
