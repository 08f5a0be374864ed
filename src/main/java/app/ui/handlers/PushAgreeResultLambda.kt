/*
 * On a successful consent lookup, logs the user into Insider with the given user ID. Consent is
 * stored as true only when mktAgree is exactly "Y"; any other value, or a missing response or
 * data, stores false. On failure it only logs.
 */
package app.ui.handlers

import app.consent.MarketingConsent
import app.platform.PlatformBridge
import com.eltarix.kshop.api.response.PushAgreeResponse
import com.useinsider.insider.Insider
import com.useinsider.insider.InsiderIdentifiers
import java.util.Objects

class PushAgreeResultLambda(
    private val encUserId: String
) : Function3<Boolean, PushAgreeResponse?, Throwable?, Unit> {
    override fun invoke(ok: Boolean, response: PushAgreeResponse?, error: Throwable?) {
        if (ok) {
            val agreed = response?.data?.mktAgree
            val agree = "Y" == agreed
            val id = InsiderIdentifiers()
            id.addUserID(encUserId)
            Insider.Instance.getCurrentUser().login(id, io.sentry.W1_2(15))
            MarketingConsent.setAgreed(agree)
        } else {
            Objects.toString(error)
            PlatformBridge.logVerbose()
        }
    }
}
