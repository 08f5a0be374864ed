/*
 * Handles campaign load and key events for one offer row. When loading completes, the row shows
 * the campaign action text and its card opens the campaign through PushClickListener in mode 5.
 * When a key arrives, the host restyles the row's call button with it, and both branches do this
 * the same way whatever kind is.
 */
package app.camp.ui

import app.ad.AdCampaign
import app.campaign.CampActionCallback
import app.campaign.CampLoadListener
import app.notice.PushClickListener
import com.eltarix.kshop.R

class CampaignActionCallback(
    val host: OfferListAdapter,
    val vh: ItemViewHolder,
    val campParcelable: AdCampaign,
    val kind: Int
) : CampLoadListener, CampActionCallback {
    override fun onLoadComplete() {
        vh.actionText.setText(R.string.text_campaign_wl)
        vh.cardItem.setOnClickListener(PushClickListener(host, campParcelable, vh, 5))
    }

    override fun onNstKeyReceived(nstKey: String) {
        when (kind) {
            1 -> {
                host.setCallButtonStyle(vh, campParcelable, nstKey)
            }

            else -> {
                host.setCallButtonStyle(vh, campParcelable, nstKey)
            }
        }
    }
}
