/*
 * Sets an activity's enter and exit animations through the deprecated call.
 */
package compat

import android.app.Activity

object TransitionCompat {
    @Suppress("DEPRECATION")
    fun overrideTransition(activity: Activity, enterAnim: Int, exitAnim: Int) {
        activity.overridePendingTransition(enterAnim, exitAnim)
    }
}
