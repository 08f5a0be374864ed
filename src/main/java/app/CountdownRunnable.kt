package app

import android.view.View
import android.view.ViewGroup
import com.mitetix.nstation.ui.activity.InAppBrowserActivity

/**
 * The in-app browser's countdown: one second per run, shown in the overlay and the timer bar. At 0
 * the overlay goes and the reward is asked for with the join's key (the activity's subParam).
 */
class CountdownRunnable(val activity: InAppBrowserActivity, val root: ViewGroup, val kind: Int, val done: Boolean) : Runnable {
    override fun run() {
        // A countdown that has ended (its overlay gone) does nothing more.
        if (activity.overlayLayout == null) return
        if (activity.secondsLeft > 0) activity.secondsLeft--
        activity.overlayText?.text = activity.buildTimerMessage(activity.secondsLeft)
        val total = maxOf(activity.timeoutMillis / 1000, 1)
        activity.timerView.visibility = View.VISIBLE
        activity.timerView.progress = ((total - activity.secondsLeft) * 100 / total).toInt()
        if (activity.secondsLeft > 0) {
            // One second to the next run, however many times it was posted (the overlay and a scroll both post it).
            activity.handler?.removeCallbacks(this)
            activity.handler?.postDelayed(this, 1000L)
        } else {
            activity.overlayLayout?.let { root.removeView(it) }
            activity.overlayLayout = null
            val presenter = activity.presenter!!
            presenter.attachContext(activity)
            presenter.requestReward(activity.campaign!!.campaignId, activity.subParam ?: "", 1)
        }
    }
}
