package io.sentry.cache

import android.os.Handler
import android.os.Looper
import app.offerwall.OfferResponseCallback
import com.mitetix.nstation.ui.activity.InAppBrowserActivity
import kotlin.jvm.internal.Ref

/**
 * Offerwall start-up tasks. Kind 5 (from a worker thread) asks for the offers on the main thread;
 * kind 9 starts the in-app browser's countdown once a "time" or "scroll" page has loaded.
 */
internal class e(val kind: Int, val owner: Any?, val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            5 -> Handler(Looper.getMainLooper()).post { (arg as OfferResponseCallback).fragment.requestOffers() }
            else -> {
                val activity = owner as InAppBrowserActivity
                val type = (arg as Ref.ObjectRef<*>).element
                if (type == "time" || type == "scroll") {
                    InAppBrowserActivity.showCountdownOverlay(activity, activity.timeoutMillis.toLong())
                }
            }
        }
    }
}
