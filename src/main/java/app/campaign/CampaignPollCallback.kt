/*
 * Reads one state reply during a poll run by CampaignPollTimer and decides whether the poll ends.
 * A failed request stops the poll at once. A reply whose state is 3 or 4 clears the campaign from
 * presenter.version and reports the result by mode and action, then cancels the timer and clears
 * presenter.authType. Any other state, or unreadable JSON, leaves the timer ticking.
 */
package app.campaign

import android.content.Intent
import app.api.ResponseCallback
import com.eltarix.kshop.R
import com.mitetix.nstation.ui.activity.InAppBrowserActivity
import org.json.JSONObject

class CampaignPollCallback(
    val presenter: CampaignPresenter,
    val campaignId: Int,
    val mode: Int,
    val action: Int
) : ResponseCallback {

    override fun onResponse(successful: Boolean, response: Any, command: String) {
        if (!successful) {
            response.toString()
            (presenter.authType as CampaignPollTimer?)?.let {
                it.cancel()
                presenter.authType = null
            }
        } else {
            try {
                val jsonObject = JSONObject(response.toString())
                val state = jsonObject.optInt("state")
                val plancheck = jsonObject.optString("nstkey")
                // any other state keeps the poll running
                if (state == 3 || state == 4) {
                    presenter.version.remove(campaignId)
                    // mode and action are the campaign's rewardType and rewardCount as set in
                    // CampaignActionCallback. Mode 2 with action 1 passes the nstkey on, action 2
                    // shows the webview error, and any other action only stops the poll.
                    if (mode == 2) {
                        if (action == 1) {
                            (presenter.redirectUri as CampActionCallback?)?.onNstKeyReceived(plancheck)
                        } else if (action == 2) {
                            presenter.showError(R.string.auth_error_webview)
                        }
                    } else {
                        val initMessage = presenter.context!!.getString(R.string.auth_complete)
                        (presenter.context as? InAppBrowserActivity)!!.showAlert(initMessage)
                        presenter.context!!.sendBroadcast(Intent().setAction("action_carousel_change"))
                        presenter.context!!.sendBroadcast(Intent().setAction("action_list_change"))

                    }
                    (presenter.authType as CampaignPollTimer?)?.let {
                        it.cancel()
                        presenter.authType = null
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

}
