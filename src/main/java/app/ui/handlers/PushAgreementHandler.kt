package app.ui.handlers

import com.eltarix.kshop.MainActivity
import com.eltarix.kshop.api.response.PushAgreeResponse

/**
 * Callback for a push agreement request; how the result is handled depends on the index fixed at
 * construction.
 */
class PushAgreementHandler(
    private val activity: MainActivity,
    private val index: Int
) : Function3<Boolean, PushAgreeResponse?, Throwable?, Unit> {

    override fun invoke(ok: Boolean, resp: PushAgreeResponse?, t: Throwable?): Unit = with(activity) {
        when (index) {
            // The dialog is shown unless the request succeeded and the response reports agreement;
            // a failed request and a null response both prompt again.
            0 -> {
                if (ok) {
                    if (resp?.isAgreed() != true) {
                        showPushAgreementDialog()
                    }
                } else {
                    showPushAgreementDialog()
                }
            }

            else -> BaseAppActivity.handlePushAgreeResult(activity, ok, resp, t)
        }
    }
}
