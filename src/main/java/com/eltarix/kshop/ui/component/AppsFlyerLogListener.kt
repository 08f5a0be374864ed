/*
 * Logs at debug level whether an AppsFlyer request was sent, with the error code and description
 * when it failed.
 */
package com.eltarix.kshop.ui.component

import com.appsflyer.attribution.AppsFlyerRequestListener
import logging.Logger

class AppsFlyerLogListener : AppsFlyerRequestListener {
    override fun onError(i: Int, errorDesc: String) {
        Logger.d("AppsFlyer Event failed to be sent Error code: $i, Error description: $errorDesc")
    }

    override fun onSuccess() {
        Logger.d("AppsFlyer Event sent successfully")
    }
}
