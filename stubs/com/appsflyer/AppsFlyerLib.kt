// Stand-in for the AppsFlyer SDK, which no registry here serves: init/start state, the deep-link listener and logged events, in memory.
package com.appsflyer

import android.content.Context
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import java.util.Collections

class AppsFlyerLib private constructor() {

    var devKey: String? = null
        private set
    var isDebugLog = false
        private set
    var isStarted = false
        private set
    var customerUserId: String? = null
        private set

    private var deepLinkListener: DeepLinkListener? = null

    /** Logged events as (name, values), in order; logEvent may be called from any thread. */
    val events: MutableList<Pair<String, Map<String, Any?>>> = Collections.synchronizedList(ArrayList())

    fun setDebugLog(enabled: Boolean) {
        isDebugLog = enabled
    }

    fun init(devKey: String, conversionListener: AppsFlyerConversionListener?, context: Context) {
        this.devKey = devKey
    }

    fun subscribeForDeepLink(listener: DeepLinkListener) {
        deepLinkListener = listener
    }

    fun start(context: Context) {
        isStarted = true
    }

    fun start(context: Context, devKey: String, listener: AppsFlyerRequestListener?) {
        start(context)
        listener?.onSuccess()
    }

    private val uid = java.util.UUID.randomUUID().toString()

    /** The id AppsFlyer gives this install, once started. */
    fun getAppsFlyerUID(context: Context): String? = if (isStarted) uid else null

    fun setCustomerUserId(id: String?) {
        customerUserId = id
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any?>?) {
        events.add(eventName to HashMap(eventValues ?: emptyMap()))
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any?>?, listener: AppsFlyerRequestListener?) {
        logEvent(context, eventName, eventValues)
        listener?.onSuccess()
    }

    /** Delivers a deep link to the subscribed listener, as the host or a test sees fit. */
    fun deliverDeepLink(result: DeepLinkResult) {
        deepLinkListener?.onDeepLinking(result)
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
