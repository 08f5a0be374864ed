/*
 * Handles replies to campaign requests by kind. Every kind shows the auth_camp_error toast when
 * the request fails and swallows any exception without a trace. On success, kind 0 does nothing,
 * kind 1 confirms completion only when the JSON result is the string "200", and any other kind
 * shows the webview error through the presenter.
 */
package app.campaign

import android.content.Intent
import android.widget.Toast
import com.eltarix.kshop.R
import com.mitetix.nstation.ui.activity.InAppBrowserActivity
import org.json.JSONObject
import app.api.ResponseCallback

class CampaignResponseCallback(val presenter: CampaignPresenter, val kind: Int) :
    ResponseCallback {
    override fun onResponse(successful: Boolean, response: Any, command: String) {
        when (kind) {
            0 -> {
                try {
                    if (!successful) {
                        response.toString()
                        Toast.makeText(
                            presenter.context,
                            R.string.auth_camp_error,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                }
            }

            1 -> {
                try {
                    if (!successful) {
                        response.toString()
                        Toast.makeText(
                            presenter.context,
                            R.string.auth_camp_error,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val jObject = JSONObject(response.toString())
                        if (jObject.has("result")) {
                            val result = jObject.optString("result")
                            // Any other result, or a reply with no result key, is ignored. The
                            // alert needs an InAppBrowserActivity context; with any other context
                            // the !! throws before the carousel and list broadcasts go out.
                            if ("200" == result) {
                                val initMessage = presenter.context!!.getString(R.string.auth_complete)
                                (presenter.context as? InAppBrowserActivity)!!.showAlert(initMessage)
                                presenter.context!!.sendBroadcast(Intent().setAction("action_carousel_change"))
                                presenter.context!!.sendBroadcast(Intent().setAction("action_list_change"))
                            }
                        }
                        response.toString()
                    }
                } catch (e: Exception) {
                }
            }

            else -> {
                try {

                    if (!successful) {
                        Toast.makeText(
                            presenter.context,
                            R.string.auth_camp_error,
                            Toast.LENGTH_LONG
                        ).show()
                        response.toString()
                    } else {
                        // A success here still ends in an error screen, the same one
                        // CampaignPollCallback shows for action 2.
                        presenter.showError(R.string.auth_error_webview);
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
