/*
 * Click listener for InAppBrowserActivity whose kind picks the action: 0 runs back handling, 1
 * closes SDK activities, and kinds 2 and 3 first dismiss popupWindow, then close the page or
 * restart the countdown.
 */
package ui.listeners

import android.view.View
import app.campaign.NStationUtils
import com.mitetix.nstation.ui.activity.InAppBrowserActivity

class InAppBrowserClickListener(private val activity: InAppBrowserActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> activity.handleBackPress()
            1 -> NStationUtils.finishSdkActivities(activity)
            2 -> {
                // Throws NullPointerException when popupWindow is null.
                activity.popupWindow!!.dismiss()
                val manager = activity.supportFragmentManager
                // With fragments on the back stack, the top one is popped instead of finishing.
                if (manager.backStackEntryCount > 0) {
                    val popManager = activity.supportFragmentManager
                    popManager.popBackStack()
                } else {
                    activity.finish()
                }
            }
            else -> {
                activity.popupWindow!!.dismiss()
                // Posts InAppBrowserTask kind 3, which restarts the countdown only on "time"
                // pages.
                activity.runOnUiThread(InAppBrowserTask(activity,3))
            }
        }
    }
}
