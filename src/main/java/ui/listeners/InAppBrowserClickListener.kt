package ui.listeners

import android.view.View
import androidx.fragment.app.K
import app.campaign.NStationUtils
import com.mitetix.nstation.ui.activity.InAppBrowserActivity

class InAppBrowserClickListener(private val activity: InAppBrowserActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> activity.showMenu()
            1 -> NStationUtils.finishSdkActivities(activity)
            2 -> {
                activity.popupWindow!!.dismiss()
                val manager = activity.s()
                // The count is d.size plus one when h is set. A non-zero count runs x with K(...,
                // -1) instead of finishing.
                if (manager.d.size + (if (manager.h != null) 1 else 0) > 0) {
                    val popManager = activity.s()
                    popManager.x(K(popManager, -1), false)
                } else {
                    activity.finish()
                }
            }
            else -> {
                // Kinds 2 and up require popupWindow to be non-null.
                activity.popupWindow!!.dismiss()
                // Kind 3 restarts the countdown on the UI thread.
                activity.runOnUiThread(InAppBrowserTask(activity,3))
            }
        }
    }
}
