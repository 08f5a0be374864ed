/*
 * Runnable for InAppBrowserActivity whose kind selects the work on the activity's scroll and
 * countdown state or its WebView history.
 */
package ui.listeners

import com.mitetix.nstation.ui.activity.InAppBrowserActivity

class InAppBrowserTask(private val activity: InAppBrowserActivity,private val kind:Int):Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Clearing scheduled before onScrollStopped lets the next scroll change post the
                // countdown again.
                activity.scheduled = false
                activity.onScrollStopped()
            }
            1 -> {
                activity.webView.clearHistory()
            }
            2 -> {
                activity.javaClass
            }
            else -> {
                // Runs only for "time" pages. Throws if campaign or countdownRunnable is null.
                if (activity.campaign!!.imageUrl.equals("time", false)) {
                    if (activity.handler != null) activity.handler!!.postDelayed(
                        activity.countdownRunnable!!,
                        1000
                    )
                }
            }
        }
    }
}
