/*
 * A single click listener shared by push rows and several campaign lists, where kind fixes how the
 * untyped target, payload and holder are cast. Kind 0 follows a push item's deep link. Kinds 1 to
 * 6 either request a reward or launch a campaign app, for a CampAdapter, CampPagerAdapter or
 * OfferListAdapter. If kind and the argument types don't match, the mismatch shows up only as a
 * ClassCastException at click time, so each creator must pair them exactly.
 */
package app.notice

import android.app.Activity
import android.net.Uri
import android.view.View
import app.ad.AdCampaign
import app.camp.ui.CampAdapter
import app.camp.ui.CampCallbackListener
import app.camp.ui.CampLoadCallback
import app.camp.ui.CampPagerAdapter
import app.camp.ui.CampViewHolder
import app.camp.ui.CampaignActionCallback
import app.camp.ui.ItemViewHolder
import app.camp.ui.OfferListAdapter
import com.eltarix.kshop.data.PushItems

class PushClickListener(
    private val target: Any,
    private val payload: Any,
    private val holder: Any,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val moveTo = (target as PushItems.Item).deepLinkInfo
                val push = payload as PushRowBinding
                val binding = holder as PushViewHolder
                val uri = moveTo?.deepLink?.let { Uri.parse(it) }
                if (uri != null) {
                    val isHome = uri.host.equals("gohome", ignoreCase = true)
                    val url = uri.getQueryParameter("url") ?: ""
                    binding.callback.returnLinkAndDismiss(url, isHome)
                } else {
                    // No usable deep link: fall back to the home screen.
                    binding.callback.returnLinkAndDismiss("", true)
                }
            }
            1 -> {
                val item = target as CampAdapter
                val campaign = payload as AdCampaign
                // In the reward kinds (1, 4 and the final else), holder is the String passed as
                // requestReward's second argument, not a view holder.
                item.campController.requestReward(campaign.campaignId, holder as String)
            }
            2 -> {
                val item = target as CampAdapter
                val campaign = payload as AdCampaign
                val binding = holder as CampViewHolder
                item.campController.run {
                    // The callback is set on redirectUri before launchCampaignApp runs, so it is
                    // already in place during the launch; kinds 3 and 5 follow the same order.
                    redirectUri = CampLoadCallback(item, binding, campaign, 2)
                    launchCampaignApp(campaign, item.context as Activity)
                }
            }
            3 -> {
                val item = target as CampPagerAdapter
                val campaign = payload as AdCampaign
                val view = holder as View
                item.campProvider.run {
                    redirectUri =
                        CampCallbackListener(item, view, campaign, 2)
                    launchCampaignApp(campaign, item.context as Activity)
                }
            }
            4 -> {
                val item = target as CampPagerAdapter
                val campaign = payload as AdCampaign
                item.campProvider.requestReward(campaign.campaignId, holder as String)
            }
            5 -> {
                val item = target as OfferListAdapter
                val campaign = payload as AdCampaign
                val binding = holder as ItemViewHolder
                item.cacheProvider.run {
                    redirectUri = CampaignActionCallback(item, binding, campaign, 2)
                    launchCampaignApp(campaign, item.context as Activity)
                }
            }
            else -> {
                val item = target as OfferListAdapter
                val campaign = payload as AdCampaign
                item.cacheProvider.requestReward(campaign.campaignId, holder as String)
            }
        }
    }
}
