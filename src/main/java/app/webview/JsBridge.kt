/*
 * Exposes methods to page JavaScript through @JavascriptInterface and routes each call to
 * analytics, tracking or the optional JsBridgeHandler. JSON parameter strings are parsed here.
 * Parse errors are logged and never reported back to the page. With a null handler, the gift and
 * push requests only log.
 */
package app.webview

import analytics.ResultUtils
import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.appsflyer.AppsFlyerLib
import com.eltarix.kshop.App
import java.util.LinkedHashMap
import logging.AppLogHolder
import org.json.JSONException
import org.json.JSONObject
import tracking.EventTracker

class JsBridge(val handler: JsBridgeHandler?) {

    @JavascriptInterface
    fun setScrollActive(isActived: Boolean) {
        AppLogHolder.bridge.logVerbose()
    }

    @JavascriptInterface
    fun setToolbarActive(isActived: String) {
        AppLogHolder.bridge.logInfo()
    }

    @JavascriptInterface
    fun setTopbarActive(isActived: Boolean) {
        AppLogHolder.bridge.logVerbose()
    }

    @JavascriptInterface
    fun getGiftPhoneNum() {
        AppLogHolder.bridge.logVerbose()
        handler?.requestGiftPhoneNumber()
    }

    @JavascriptInterface
    fun getPushInfo() {
        AppLogHolder.bridge.logVerbose()
        handler?.requestPushInfo()
    }

    @JavascriptInterface
    fun insider(jsonParams: String) {
        AppLogHolder.bridge.logVerbose()
        try {
            val obj = JSONObject(jsonParams)
            val command = obj.optString("command", "")
            AppLogHolder.bridge.logVerbose()
            when (command) {
                "custom_event" -> EventTracker.trackCustomEvent(obj)
                "page_view" -> EventTracker.trackPageView(obj)
                "user" -> EventTracker.trackUser(obj)
            }
        } catch (e: JSONException) {
            e.toString()
            AppLogHolder.bridge.logWarning()
        }
    }

    @JavascriptInterface
    fun logEvent(name: String, paramsJson: String?) {
        AppLogHolder.bridge.logInfo()
        val mFirebaseAnalytics = ResultUtils.getAnalytics()
        var bundle = Bundle()
        // Only top-level String, Int and Double values reach the bundle. For
        // {"a":"x","b":3,"c":1.5,"d":true}, a, b and c are kept, while d is logged and dropped, as
        // are nested objects and numbers too large for Int.
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                val jsonParameters = JSONObject(paramsJson!!)
                val keys = jsonParameters.keys()
                while (true) {
                    if (!keys.hasNext()) break
                    val key = keys.next()
                    val value = jsonParameters.`get`(key)
                    if (value is String) {
                        bundle.putString(key, value)
                    } else if (value is Int) {
                        bundle.putInt(key, value)
                    } else if (value is Double) {
                        bundle.putDouble(key, value)
                    } else {
                        // unsupported parameter type
                        AppLogHolder.bridge.logWarning()
                    }
                }
            } catch (e: JSONException) {
                e.toString()
                AppLogHolder.bridge.logWarning()
                // A parse error empties the bundle, so the event is still logged but has no
                // parameters.
                bundle = Bundle()
            }
        }
        mFirebaseAnalytics.logEvent(name, bundle)
    }

    @JavascriptInterface
    fun recordEvent(eventName: String?, paramsJson: String?) {
        var name = eventName
        if (name == null || name.isBlank()) {
            AppLogHolder.bridge.logWarning()
            return
        }
        // LinkedHashMap keeps the JSON key order. Values go in exactly as opt returns them, so
        // nested objects and arrays pass through unchanged. If parsing fails, the map stays empty
        // and the event is still sent.
        val params = LinkedHashMap<String, Any?>()
        if (paramsJson != null && paramsJson!!.length > 0) {
            try {
                val json = JSONObject(paramsJson!!)
                val iter = json.keys()
                iter.forEach { k: String ->
                    params[k] = json.`opt`(k)
                }
            } catch (e: JSONException) {
                e.toString()
                AppLogHolder.bridge.logDebug()
            }
        }
        params.toString()
        AppLogHolder.bridge.logVerbose()
        AppsFlyerLib.getInstance().logEvent(App.instance, name, params)
    }

    @JavascriptInterface
    fun setUserProperty(name: String, propertyValue: String?) {
        AppLogHolder.bridge.logInfo()
        // A null propertyValue is forwarded unchanged.
        ResultUtils.getAnalytics().setUserProperty(name, propertyValue)
    }

    @JavascriptInterface
    fun setGiftResult(phoneNumber: String, template: String) {
        AppLogHolder.bridge.logInfo()
        handler?.onGiftResult(phoneNumber, template)
    }
}
