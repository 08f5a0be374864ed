/*
 * Callback that CampaignPresenter receives for a carousel page, registered by ParamClickListener
 * kind 0. Each callback replaces the page view's click listener with a PushClickListener.
 */
package app.camp.ui

import android.view.View
import app.ad.AdCampaign
import app.campaign.CampActionCallback
import app.campaign.CampLoadListener
import app.notice.PushClickListener

class CampCallbackListener(
    val adapter: CampPagerAdapter,
    val target: View,
    val camp: AdCampaign,
    val action: Int,
): CampLoadListener,
    CampActionCallback {
    override fun onLoadComplete() {
        target.setOnClickListener(
            PushClickListener(adapter, camp, target, 3)
        )
    }

    /**
     * Both action values install mode 4 with the received key.
     */
    override fun onNstKeyReceived(nstKey: String) {
        when (action) {
            1 -> {
                target.setOnClickListener(
                    PushClickListener(adapter, camp, nstKey, 4)
                )
            }

            else -> {
                target.setOnClickListener(
                    PushClickListener(adapter, camp, nstKey, 4)
                )
            }
        }
    }
}
