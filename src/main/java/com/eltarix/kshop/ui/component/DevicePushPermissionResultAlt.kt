/*
 * Handles this result the same way as DevicePushPermissionResult. Denial shows the notification
 * permission dialog with settingsResultLauncherOn, and a grant calls the fragment's
 * sendDevicePushResult.
 */
package com.eltarix.kshop.ui.component

import androidx.fragment.app.FragmentActivity
import com.eltarix.kshop.core.showNotiPermissionDialogOn

class DevicePushPermissionResultAlt(private val activity: FragmentActivity, private val fragment: WebViewFragment) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (!granted) {
            activity.showNotiPermissionDialogOn(
                fragment.settingsResultLauncherOn
            )
        } else {
            fragment.sendDevicePushResult()
        }
    }
}
