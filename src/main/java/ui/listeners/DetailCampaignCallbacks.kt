/*
 * Receives campaign results for DetailActivity and rewires its join button to match. Each callback
 * replaces tvJoin's click listener, so the last callback to arrive decides what a tap does.
 * DetailClickListener kind 2 installs instances of this class before navigating the campaign.
 */
package ui.listeners

import android.content.Intent
import app.api.ResponseCallback
import app.campaign.CampActionCallback
import app.campaign.CampLoadListener
import app.notice.ItemClickListener
import com.eltarix.kshop.R
import com.mitetix.nstation.ui.activity.DetailActivity

class DetailCampaignCallbacks(private val activity: DetailActivity) : ResponseCallback, CampLoadListener, CampActionCallback {
    override fun onLoadComplete() {
        activity.tvJoin.setText(R.string.text_campaign_wl)
        activity.tvJoin.setOnClickListener(DetailClickListener(activity, 3))
        // Tells any receiver registered for ACTION_LIST_NOTIFICATION that loading completed.
        activity.sendBroadcast(Intent().setAction("ACTION_LIST_NOTIFICATION"))
    }

    override fun onNstKeyReceived(nstkey: String) {
        activity.tvJoin.setText(R.string.text_campaign_join)
        activity.tvJoin.setOnClickListener(ItemClickListener(3, activity, nstkey))
    }

    /**
     * Only when convFlag is 0 does the button go back to kind 2, which runs navigateCampaign
     * again. Exceptions are printed and swallowed.
     */
    override fun onResponse(success: Boolean, data: Any?, response: String) {
        try {
            if (activity.camp.convFlag == 0) {
                activity.tvJoin.setOnClickListener(DetailClickListener(activity, 2))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
