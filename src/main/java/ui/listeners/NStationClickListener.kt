/*
 * Click listener for NStationActivity: kind 0 finishes only this activity, and any other kind
 * calls NStationUtils.finishSdkActivities.
 */
package ui.listeners

import android.view.View
import app.campaign.NStationUtils
import com.mitetix.nstation.ui.activity.NStationActivity

class NStationClickListener(private val activity: NStationActivity, private val kind:Int):View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> activity.finish()
            else -> NStationUtils.finishSdkActivities(activity)
        }
    }
}
