/*
 * Runs on a Timer thread and posts a runnable built from the activity and ref onto the activity's
 * UI thread.
 */
package ui.listeners

import com.mitetix.nstation.ui.activity.InAppBrowserActivity
import io.sentry.cache.e
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class DelayedStartTimerTask(private val activity: InAppBrowserActivity, private val ref: Ref.ObjectRef<*>):TimerTask() {
    override fun run() {
        activity.runOnUiThread(e(9,activity,ref))
    }
}
