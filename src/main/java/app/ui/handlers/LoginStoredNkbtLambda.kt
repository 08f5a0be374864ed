/*
 * After biometric success, reads the stored pref_app_nkbt from the kshop preferences and hands it
 * to the login callback as a quoted JS string. On failure it sends an empty string and flags
 * ERROR_LOCK for LockResultCallback.
 */
package app.ui.handlers

import android.content.Context
import app.hybrid.BioAuthResult
import com.eltarix.kshop.App
import com.eltarix.kshop.data.WebInterfaceData
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class LoginStoredNkbtLambda(
    private val login: WebInterfaceData.Login,
    private val activity: BaseWebViewActivity
) : Function2<Boolean, BioAuthResult, Unit> {

    override fun invoke(success: Boolean, result: BioAuthResult) {
        val isLockedError = Ref.BooleanRef()
        val storedNkbt = if (success) {
            // A missing value also yields an empty string, the same as a failure.
            App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
                .getString("pref_app_nkbt", "") ?: ""
        } else {
            isLockedError.element = (result == BioAuthResult.ERROR_LOCK)
            ""
        }
        activity.webView?.evaluateJavascript(
            "${login.callback}(${JSONObject.quote(storedNkbt)})",
            LockResultCallback(isLockedError, activity, result, 1)
        )
    }
}
