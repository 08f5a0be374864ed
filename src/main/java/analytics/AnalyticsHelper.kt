package analytics

import android.os.Bundle
import app.analytics.AnalyticsConfig
import app.webview.JsBridge
import com.eltarix.kshop.core.DisplayApi
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.schedulers.Schedulers
import logging.Logger

/** The earlier Kotlin line's analytics: the page's events to Firebase, GA events to the collect API. */
object AnalyticsHelper {
    var mFirebaseAnalytics: FirebaseAnalytics? = null

    /** The GA client id (the Firebase app instance id), as the main line keeps it. */
    val ga4_cid: Array<String?> get() = AnalyticsConfig.clientKey

    /** A page's event and its JSON parameters, as the main page bridge logs them. */
    fun sendWebAnalyticsEvent(name: String, json: String?) = JsBridge(null).logEvent(name, json)

    fun setUserProperty(name: String, value: String?) = JsBridge(null).setUserProperty(name, value)

    fun sendGAEvent(event: GaEvent.GaEventParams) {
        mFirebaseAnalytics?.logEvent(event.category.value, Bundle().apply { putString("label", event.label.value) })
        val params = hashMapOf(
            "v" to "1", "t" to "event", "cid" to (ga4_cid[0] ?: ""),
            "ec" to event.category.value, "el" to event.label.value
        )
        DisplayApi.ga.collect(params).subscribeOn(Schedulers.io())
            .subscribe({}, { Logger.w("AnalyticsHelper:sendGAEvent", it) })
    }

    fun sendGAScreenView(screen: GaScreen) {
        mFirebaseAnalytics?.logEvent("screen_view", Bundle().apply { putString("screen_name", screen.value) })
        val params = hashMapOf("v" to "1", "t" to "screenview", "cid" to (ga4_cid[0] ?: ""), "cd" to screen.value)
        DisplayApi.ga.collect(params).subscribeOn(Schedulers.io())
            .subscribe({}, { Logger.w("AnalyticsHelper:sendGAScreenView", it) })
    }
}
