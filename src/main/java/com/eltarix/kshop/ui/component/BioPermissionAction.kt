/*
 * Handles the user's answer to a biometric permission alert. The second button records consent in
 * preferences and reports true to the page's JavaScript. Any other choice reports false.
 */
package com.eltarix.kshop.ui.component

import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.core.JsCallbackMessages
import com.eltarix.kshop.model.AlertAction
import extensions.callJS

class BioPermissionAction(val fragment: WebViewFragment) : (AlertAction) -> Unit {
    override fun invoke(alertAction: AlertAction) {
        when (alertAction) {
            is AlertAction.SecondAlertAction -> {
                // The flag is saved before the web view check, so consent is kept even when no
                // page is there to be told.
                AppPreferences.getInstance().isPermissionBio = true
                val webView = fragment.webView
                if (webView != null) {
                    webView.callJS(JsCallbackMessages.getBioPermission(true))
                    return
                }
                return
            }
            else -> {
                val webView = fragment.webView
                if (webView != null) {
                    webView.callJS(JsCallbackMessages.getBioPermission(false))
                    return
                }
                return
            }
        }
    }
}
