/*
 * A zero-argument function object whose invoke returns Firebase.analytics; INSTANCE is one shared
 * provider built with arity 0, matching invoke taking no arguments.
 */
package app.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlin.jvm.internal.Lambda

class AnalyticsProvider(arity: Int) : Lambda<FirebaseAnalytics>(arity), () -> FirebaseAnalytics {
    override operator fun invoke(): FirebaseAnalytics =
        Firebase.analytics

    companion object {
        @JvmField
        val INSTANCE: AnalyticsProvider = AnalyticsProvider(0)
    }
}
