/*
 * Handles the server reply to a campaign join and either moves the user to the next step or shows
 * an error. A success either requests the reward at once or opens the landing link. With kind 0
 * the app then waits, by polling through a CampaignPollTimer or by listening for a package
 * install. Any other kind opens the link outside the app or in InAppBrowserActivity. Both kinds
 * pick a failure by the response string and presenter.errorMessages in the same way, and the
 * waiting state lives on the presenter in authType, receiver and version.
 */
package app.campaign

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.Toast
import app.ad.AdCampaign
import app.api.ResponseCallback
import app.receivers.EventReceiver
import device.ReceiverRegistrar
import com.eltarix.kshop.R
import com.mitetix.nstation.ui.activity.InAppBrowserActivity
import org.json.JSONObject

class CampaignActionCallback(
    val presenter: CampaignPresenter,
    val campaign: AdCampaign,
    val kind: Int
) :
    ResponseCallback {
    override fun onResponse(successful: Boolean, response: Any, command: String) {
        when (kind) {
            // Any exception, from bad JSON, a null context or a missing map entry, is only
            // printed, and the user sees nothing.
            0 -> try {
                if (successful) {
                    val jObject = JSONObject(response.toString())
                    // A reply carrying nstkey skips the landing step and requests the reward with
                    // that key.
                    if (jObject.has("nstkey")) {
                        val nstKey = jObject.optString("nstkey")
                        presenter.requestReward(campaign.campaignId, nstKey)
                    } else {
                        val lurl = jObject.optString("lurl")
                        val getAppIntent = Intent(Intent.ACTION_VIEW)
                        getAppIntent.data = Uri.parse(lurl)
                        presenter.context!!.startActivity(getAppIntent)
                        // bmCheck 1 polls instead of waiting for an install. rewardType and
                        // rewardCount become the timer's mode and action, which
                        // CampaignPollCallback reads once the state reaches 3 or 4.
                        if (campaign.bmCheck == 1) {
                            // poll the campaign state while the timer runs
                            val timer = CampaignPollTimer(
                                presenter,
                                campaign.campaignId,
                                campaign.rewardType,
                                campaign.rewardCount
                            )
                            // Stored before start so the poll callback and onFinish can cancel
                            // this timer and clear the field.
                            presenter.authType = timer
                            timer.start()
                        } else {
                            // wait for the package to be installed
                            val campaignID = campaign.campaignId
                            val filter = IntentFilter()
                            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
                            filter.addDataScheme("package")
                            // Only one receiver is kept: an earlier one is unregistered before
                            // this one replaces it.
                            if (presenter.receiver != null) {
                                presenter.unregisterAuthReceiver(presenter.context)
                            }
                            presenter.receiver = EventReceiver(4, campaign)
                            ReceiverRegistrar.register(presenter.context!!, presenter.receiver as EventReceiver, filter)
                            // Marks the campaign id as pending; CampaignPollCallback removes it
                            // when a polled state reaches 3 or 4.
                            presenter.version.add(campaignID)
                            (presenter.state as CampLoadListener?)?.onLoadComplete()
                            // The agent join is only requested when PREFER_OPEN_ID is saved;
                            // otherwise it is skipped without notice.
                            val nstation_id = presenter.prefs.getString("PREFER_OPEN_ID", null)
                            if (nstation_id != null) {
                                presenter.requestAgentJoin(nstation_id)
                            }
                        }
                    }
                } else {
                    response.toString()
                    when {
                        "509" == response -> {
                            // On 509 the command argument, not the response, is parsed to get the
                            // pendingreward name for the message.
                            val jObject = JSONObject(command.toString())
                            val nextCampProNameKey = jObject.optString("pendingreward")
                            val errorMessage = String.format(
                                presenter.context!!.getString(R.string.auth_error_pending),
                                nextCampProNameKey
                            )

                            val activity = presenter.context
                            // A missing or finishing activity falls back to a toast with the same
                            // text, and a context that is not an Activity throws on the cast.
                            if (activity != null && !(activity as Activity).isFinishing) {
                                val builder = g.e(activity)
                                val params = builder.a
                                params.e = params.a.getText(R.string.pending_re_auth)
                                params.g = errorMessage
                                // Confirming sends the list, detail and carousel broadcasts.
                                builder.setPositiveButton(R.string.confirm,
                                    BroadcastClickListener(
                                        activity,
                                        BroadcastClickListener.type_re_loading
                                    )
                                ).a()
                            } else
                                Toast.makeText(presenter.context, errorMessage, Toast.LENGTH_LONG)
                                    .show()
                        }

                        "401" == response || "502" == response || "407" == response || "500" == response || "501" == response || "410" == response || "504" == response -> {
                            // Each of these codes needs an errorMessages entry; without one the !!
                            // throws and the catch drops the error.
                            val errorCode = presenter.errorMessages[response]!!
                            presenter.showError(errorCode)
                        }

                        // A non-String response throws on this cast, and other known codes show as
                        // a toast instead of going through showError.
                        presenter.errorMessages.containsKey(response as String) -> {
                            val errorCode =
                                presenter.errorMessages[response]!!
                            Toast.makeText(
                                presenter.context,
                                errorCode,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        else -> Toast.makeText(
                            presenter.context,
                            R.string.auth_camp_state_0,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            else -> try {
                response.toString()
                if (successful) {
                    val jObject = JSONObject(response.toString())
                    if (jObject.has("nstkey")) {
                        val nstKey = jObject.optString("nstkey")
                        presenter.requestReward(campaign.campaignId, nstKey)
                    } else {
                        val lurl = jObject.optString("lurl")
                        // rewardType 2 opens lurl in an outside viewer; any other type goes to the
                        // in-app browser with the campaign attached.
                        if (campaign.rewardType == 2) {
                            val i = Intent(Intent.ACTION_VIEW)
                            i.data = Uri.parse(lurl)
                            presenter.context!!.startActivity(i)

                        } else {

                            // subparam is everything after the first case-sensitive subparam= in
                            // convurl, to the end. For c?subparam=abc&x=1 it is abc&x=1, and it
                            // stays empty when convurl or the marker is missing.
                            var subparam = ""
                            if (jObject.has("convurl")) {
                                val convurl = jObject.optString("convurl")
                                val index = convurl.indexOf("subparam=", 0, false)
                                subparam = if (index != -1) {
                                    convurl.substring(index + "subparam=".length)
                                } else
                                    ""
                            }

                            val intent = Intent(presenter.context, InAppBrowserActivity::class.java)
                            intent.putExtra("INTENT_CAMP_PARCELABLE", campaign)
                            intent.putExtra("lurl", lurl)
                            intent.putExtra("subParam", subparam)
                            presenter.context!!.startActivity(intent)
                        }                    }

                } else if ("509" == response) {
                    val jObject = JSONObject(command.toString())
                    val nextCampProNameKey = jObject.optString("pendingreward")
                    val errorMessage = String.format(
                        presenter.context!!.getString(R.string.auth_error_pending),
                        nextCampProNameKey
                    )

                    val activity = presenter.context
                    if (activity != null && !(activity as Activity).isFinishing) {
                        val builder = g.e(activity)
                        val params = builder.a
                        params.e = params.a.getText(R.string.pending_re_auth)
                        params.g = errorMessage
                        builder.setPositiveButton(
                            R.string.confirm,
                            BroadcastClickListener(
                                activity,
                                BroadcastClickListener.type_delete
                            )
                        ).a()
                    } else
                        Toast.makeText(presenter.context, errorMessage, Toast.LENGTH_LONG).show()

                } else if ("401" == response || "502" == response || "407" == response || "500" == response || "501" == response || "410" == response || "504" == response) {
                    val errorCode = presenter.errorMessages[response]!!
                    presenter.showError(errorCode)
                } else {
                    // Codes outside errorMessages fall back to the generic auth_camp_state_0
                    // toast.
                    if (presenter.errorMessages.containsKey(response as String)) {
                        val errorCode = presenter.errorMessages[response]!!
                        Toast.makeText(
                            presenter.context, errorCode, Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            presenter.context,
                            R.string.auth_camp_state_0,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
