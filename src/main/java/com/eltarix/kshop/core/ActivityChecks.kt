package com.eltarix.kshop.core

import android.app.Activity
import android.app.ActivityManager
import com.eltarix.kshop.ui.home.HomeActivity

/** Whether the first screen of [activity]'s task is the home. */
fun checkBaseActivityIsHome(activity: Activity): Boolean =
    activity.getSystemService(ActivityManager::class.java).appTasks
        .any { it.taskInfo.taskId == activity.taskId && it.taskInfo.baseActivity?.className == HomeActivity::class.java.name }
