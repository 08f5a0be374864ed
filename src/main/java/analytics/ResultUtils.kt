package analytics

import android.os.Bundle
import app.analytics.AnalyticsConfig
import com.eltarix.kshop.App
import com.google.firebase.analytics.FirebaseAnalytics

// The app's analytics instance for the page bridges.
object ResultUtils {
    fun getAnalytics(): FirebaseAnalytics = FirebaseAnalytics.getInstance(App.instance)

    fun analytics(): FirebaseAnalytics = getAnalytics()

    /** The parameters every screen event carries: the GA client id and the ad id. */
    fun addCommonParams(bundle: Bundle) {
        bundle.putString("dimension1", AnalyticsConfig.clientKey[0])
        bundle.putString("dimension3", App.instance.getSharedPreferences("kshop", 0).getString("pref_app_adid", "") ?: "")
    }
}
