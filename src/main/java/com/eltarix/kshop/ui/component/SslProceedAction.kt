/*
 * Continues the WebView load past an SSL error only if the second alert button is chosen.
 */
package com.eltarix.kshop.ui.component

import android.webkit.SslErrorHandler
import com.eltarix.kshop.model.AlertAction

class SslProceedAction(val handler: SslErrorHandler?) : (AlertAction) -> Unit {
    override fun invoke(alertAction: AlertAction) {
        if (alertAction is AlertAction.SecondAlertAction) {
            handler?.proceed()
        }
    }

}
