/*
 * Click listener for DetailActivity whose kind selects the action: 0 closes the activity, 1 closes
 * all SDK activities, 2 registers fresh callbacks and navigates the campaign, and any other kind
 * launches the campaign app.
 */
package ui.listeners

import android.view.View
import app.campaign.NStationUtils
import com.mitetix.nstation.ui.activity.DetailActivity

class DetailClickListener(private val activity: DetailActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> activity.finish()
            1 -> NStationUtils.finishSdkActivities(activity)
            2 -> activity.cp.apply {
                state = DetailCampaignCallbacks(activity)
                redirectUri = DetailCampaignCallbacks(activity)
                navigateCampaign(activity.camp)
            }
            else -> activity.cp.launchCampaignApp(activity.camp, activity)
        }
    }
}
