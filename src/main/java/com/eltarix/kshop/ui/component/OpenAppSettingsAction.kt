/*
 * Opens the system app details settings page when the second alert button is chosen, and ignores
 * other actions.
 */
package com.eltarix.kshop.ui.component

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.eltarix.kshop.model.AlertAction

class OpenAppSettingsAction(val fragment: WebViewFragment, val activity: FragmentActivity) : (AlertAction) -> Unit {
    override fun invoke(alertAction: AlertAction) {
        if (alertAction is AlertAction.SecondAlertAction) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package name is read from the fragment's activity, but the intent is started
            // from the given activity.
            val uri = Uri.fromParts("package", fragment.activity?.packageName, null as String?)
            intent.data = uri
            activity.startActivity(intent)
        }
    }
}
