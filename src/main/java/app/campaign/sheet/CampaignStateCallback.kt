/*
 * Serves as three kinds of callback, and target means something different for each. For invoke it
 * is the object passed to the listener, for j it is the side sheet whose state is set, and for a
 * state reply it is the CampaignPresenter. In j, campaignId is reused as that sheet state. Calling
 * an entry point whose cast does not match target throws a ClassCastException.
 */
package app.campaign.sheet

import android.view.View
import android.widget.Toast
import app.campaign.CampaignPresenter
import app.api.ResponseCallback
import com.google.android.material.sidesheet.SideSheetBehavior
import com.eltarix.kshop.R
import m0.I_2
import m0.y_2
import org.json.JSONObject
import t0.S_2

class CampaignStateCallback(val campaignId: Int, val kind: Int, val target: Any) : Q.o_2, ResponseCallback, p0.e {
    override fun invoke(obj: Any?) {
        val listener = obj as I_2
        // Kind 2 calls c with only the id; any other kind calls b with target and the id.
        when (kind) {
            2 -> {
                val con = (target as S_2).a
                listener.c(campaignId)
            }
            else -> listener.b(target as y_2, campaignId)
        }
    }

    override fun j(view: View?): Boolean {
        (target as SideSheetBehavior<*>).setState(campaignId)
        return true
    }

    override fun onResponse(successful: Boolean, response: Any, command: String) {
        val sheetPresenter = target as CampaignPresenter
        if (!successful) {
            response.toString()
        } else {
            try {
                val jsonObject = JSONObject(response.toString())
                val state = jsonObject.optInt("state")
                val plancheck = jsonObject.optString("nstkey")
                // State 3 requests the reward with the reply's nstkey, and 1, 2, 4 and 5 each show
                // a toast. Any other state, a failed request or bad JSON shows nothing.
                when (state) {
                    1 -> Toast.makeText(sheetPresenter.context, R.string.auth_camp_state_1, Toast.LENGTH_LONG).show()
                    2 -> Toast.makeText(sheetPresenter.context, R.string.auth_camp_state_2, Toast.LENGTH_LONG).show()
                    3 -> sheetPresenter.requestReward(campaignId, plancheck)
                    4 -> Toast.makeText(sheetPresenter.context, R.string.auth_camp_state_3, Toast.LENGTH_LONG).show()
                    5 -> Toast.makeText(sheetPresenter.context, R.string.auth_camp_state_5, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
            }
        }
    }
}
