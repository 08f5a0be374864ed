/*
 * Logs, at debug level, whether the AppsFlyer launch request was sent, including the error code
 * and description on failure.
 */
package com.eltarix.kshop

import logging.Logger
import com.appsflyer.attribution.AppsFlyerRequestListener

internal class AppsFlyerLaunchListener : AppsFlyerRequestListener {
    override fun onSuccess() {
        Logger.d("AppsFlyer Launch sent successfully, got 200 response code from server")
    }

    override fun onError(i: Int, s: String) {
        Logger.d("AppsFlyer Launch failed to be sent ErrorCode: $i" + ", Error description: " + s)
    }
}
