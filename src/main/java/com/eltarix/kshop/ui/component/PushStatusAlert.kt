/*
 * Shows a single-button push status alert. On a grant, it says whether push is enabled in
 * preferences and adds the current time as a formatted date. Otherwise it shows a
 * permission-denied message. The answer goes to PushResultCallback with the same grant flag.
 */
package com.eltarix.kshop.ui.component

import androidx.fragment.app.FragmentActivity
import com.eltarix.kshop.R
import com.eltarix.kshop.core.AppPreferences
import extensions.showSingleAlert
import extensions.toDateFormat

class PushStatusAlert(private val activity: FragmentActivity, private val fragment: WebViewFragment) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        val str: String
        if (granted) {
            str = activity.getString(
                if (AppPreferences.getInstance().isPushEnable)
                    R.string.push_status_turned_on
                else
                    R.string.push_status_turned_off,
                System.currentTimeMillis().toDateFormat()
            )
        } else {
            str = activity.getString(R.string.push_notification_permission_denied)
        }
        showSingleAlert(
            activity,
            "예시몰",
            str,
            "확인",
            null,
            PushResultCallback(granted, fragment)
        )
    }
}
