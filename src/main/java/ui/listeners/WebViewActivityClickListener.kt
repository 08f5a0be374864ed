/*
 * Click listener for WebViewActivity: kind 0 finishes just this activity, while every other kind
 * passes it to NStationUtils.finishSdkActivities.
 */
package ui.listeners

import android.view.View
import app.campaign.NStationUtils
import com.mitetix.nstation.ui.activity.WebViewActivity

class WebViewActivityClickListener(private val activity: WebViewActivity,private val kind:Int):View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> activity.finish()
            else -> NStationUtils.finishSdkActivities(activity)
        }
    }
}
