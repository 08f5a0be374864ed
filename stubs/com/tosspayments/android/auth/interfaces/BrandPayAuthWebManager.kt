// Stands in for Toss Payments' BrandPay biometric auth (a vendor AAR, not served): it registers its
// page interface and keeps the callback; with no device auth here, it posts no script.
package com.tosspayments.android.auth.interfaces

import android.app.Activity
import android.webkit.WebView

class BrandPayAuthWebManager(private val activity: Activity) {
    interface Callback {
        fun onPostScript(script: String)
    }

    var callback: Callback? = null
        private set

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun addJavascriptInterface(webView: WebView) {
        webView.addJavascriptInterface(this, "BrandPayAuthAndroid")
    }
}
