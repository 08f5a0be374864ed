/*
 * Handles a biometric login result. On success it turns on use_bio_auth, stores the login's nkbt
 * (empty if null) and passes it to the page. On failure it passes an empty string and marks a
 * lockout, so LockResultCallback shows the message.
 */
package app.ui.handlers

import androidx.core.content.edit
import app.hybrid.BioAuthResult
import app.prefs.PrefsHelper
import com.eltarix.kshop.data.WebInterfaceData
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class LoginBioResultLambda(
    private val login: WebInterfaceData.Login,
    private val activity: BaseWebViewActivity
) : Function2<Boolean, BioAuthResult, Unit> {

    override fun invoke(success: Boolean, result: BioAuthResult) {
        val isLockedError = Ref.BooleanRef()
        val loginNkbt = if (success) {
            PrefsHelper.preferences().edit {
                putBoolean("use_bio_auth", true)
            }
            val nkbt = login.nkbt ?: ""
            PrefsHelper.preferences().edit {
                putString("pref_app_nkbt", nkbt)
            }
            nkbt
        } else {
            // Only ERROR_LOCK leads to a dialog; any other failure stays silent.
            isLockedError.element = (result == BioAuthResult.ERROR_LOCK)
            ""
        }
        activity.webView?.evaluateJavascript(
            "${login.callback}(${JSONObject.quote("$loginNkbt")})",
            LockResultCallback(isLockedError, activity, result, 0)
        )
    }
}
