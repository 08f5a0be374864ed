/*
 * Callback that CampAdapter.onCampSelected registers on CampaignPresenter for one row; it rewires
 * that row's views once the presenter reports a key or a completed load.
 */
package app.camp.ui

import app.ad.AdCampaign
import app.campaign.CampActionCallback
import app.campaign.CampLoadListener
import app.notice.PushClickListener

class CampLoadCallback(
    val adapter: CampAdapter,
    val viewHolder: CampViewHolder,
    val camp: AdCampaign,
    val action: Int,
): CampLoadListener,
    CampActionCallback {
    /**
     * Either action makes the button send the key in mode 1.
     */
    override fun onNstKeyReceived(nstkey: String) {
        when (action) {
            1 -> {
                viewHolder.actionButton.setOnClickListener(
                    PushClickListener(adapter, camp, nstkey, 1)
                )
            }

            else -> {
                viewHolder.actionButton.setOnClickListener(
                    PushClickListener(adapter, camp, nstkey, 1)
                )
            }
        }
    }

    override fun onLoadComplete() {
        // Same effect as the version branch of CampAdapter.onCampSelected.
        viewHolder.overlayLayout.isClickable = false
        viewHolder.actionButton.isClickable = false
        viewHolder.containerLayout.setOnClickListener(
            PushClickListener(adapter, camp, viewHolder, 2)
        )
    }
}
