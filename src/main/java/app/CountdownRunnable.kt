package app

import android.view.ViewGroup
import com.mitetix.nstation.ui.activity.InAppBrowserActivity

/** The in-app browser's countdown: one second per run, shown in the overlay, which goes at 0. */
class CountdownRunnable(val activity: InAppBrowserActivity, val root: ViewGroup, val kind: Int, val done: Boolean) : Runnable {
    override fun run() {
        if (activity.secondsLeft > 0) activity.secondsLeft--
        activity.overlayText?.text = activity.buildTimerMessage(activity.secondsLeft)
        if (activity.secondsLeft > 0) {
            activity.handler?.postDelayed(this, 1000L)
        } else {
            activity.overlayLayout?.let { root.removeView(it) }
            activity.overlayLayout = null
        }
    }
}
