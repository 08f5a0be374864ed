package handlers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import logging.AppLogHolder

/**
 * Logs each activity's lifecycle.
 */
class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = AppLogHolder.logVerbose("created", activity)
    override fun onActivityStarted(activity: Activity) = AppLogHolder.logVerbose("started", activity)
    override fun onActivityResumed(activity: Activity) = AppLogHolder.logVerbose("resumed", activity)
    override fun onActivityPaused(activity: Activity) = AppLogHolder.logVerbose("paused", activity)
    override fun onActivityStopped(activity: Activity) = AppLogHolder.logVerbose("stopped", activity)
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = AppLogHolder.logVerbose("destroyed", activity)
}
