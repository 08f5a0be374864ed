/*
 * Turns the outcome of a push-consent request into "Y" or "N" for the page. Consent is recorded
 * locally only on success, and the reply is posted to the UI thread through CallbackRunnable.
 */
package app.ui.handlers

import app.consent.MarketingConsent
import com.eltarix.kshop.api.response.PushAgreeResponse
import com.eltarix.kshop.data.WebInterfaceData

class PushAgreeLambda(
    private val request: WebInterfaceData.Request,
    private val activity: BaseWebViewActivity
) : Function3<Boolean, PushAgreeResponse?, Throwable?, Unit> {
    override fun invoke(ok: Boolean, response: PushAgreeResponse?, error: Throwable?) {
        val callbackData: String
        if (ok) {
            MarketingConsent.setAgreed(true)
            callbackData = "Y"
        } else {
            callbackData = "N"
        }

        // Without a callback name the page gets no reply, but consent from a success is still
        // recorded.
        request.callback?.let { callback ->
            activity.runOnUiThread(
                CallbackRunnable(3, request, callback, callbackData, activity)
            )
        }
    }
}
