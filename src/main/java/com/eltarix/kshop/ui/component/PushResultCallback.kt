/*
 * Runs when the push status alert is answered. On a grant, it passes the stored devicePushCallback
 * to the page's JavaScript and then clears it, even without a web view.
 */
package com.eltarix.kshop.ui.component

import com.eltarix.kshop.core.JsCallbackMessages
import com.eltarix.kshop.model.AlertAction
import extensions.callJS

class PushResultCallback(private val granted: Boolean, private val fragment: WebViewFragment) : (AlertAction) -> Unit {
    override fun invoke(alertAction: AlertAction) {
        if (granted) {
            val webView = fragment.webView
            if (webView != null) {
                webView.callJS(JsCallbackMessages.setPushResult(fragment.devicePushCallback))
            }
            fragment.devicePushCallback = ""
        }
    }
}
