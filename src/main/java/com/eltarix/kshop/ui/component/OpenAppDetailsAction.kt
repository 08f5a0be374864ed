/*
 * When the second alert button is chosen, opens the system details page for this app, found by the
 * activity's package name. Other actions do nothing. The intent is started from the fragment.
 */
package com.eltarix.kshop.ui.component

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.eltarix.kshop.model.AlertAction

class OpenAppDetailsAction(private val activity: FragmentActivity, private val fragment: WebViewFragment) : (AlertAction) -> Unit {
    override fun invoke(alertAction: AlertAction) {
        when (alertAction) {
            is AlertAction.SecondAlertAction -> {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", activity.packageName, null as String?)
                fragment.startActivity(intent)
            }
        }
    }
}
