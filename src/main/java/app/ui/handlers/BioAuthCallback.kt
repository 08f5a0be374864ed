/*
 * After biometric authentication, tells the page's login callback whether to offer turning bio
 * auth on. It passes true only on a success when the kshop preference flag is not yet set, and
 * false in every other case.
 */
package app.ui.handlers

import android.content.Context
import app.hybrid.BioAuthResult
import com.eltarix.kshop.App
import com.eltarix.kshop.data.WebInterfaceData

class BioAuthCallback(
    private val login: WebInterfaceData.Login,
    private val activity: BaseWebViewActivity
) : Function2<Boolean, BioAuthResult, Unit> {

    override fun invoke(success: Boolean, result: BioAuthResult) {
        // True only the first time bio auth succeeds, so the page can ask about using it
        val onUseBioAuth = if(success){
            val kshopPrefs = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
            val didAskKey = "did_ask_using_bio_auth"
            if (!kshopPrefs.getBoolean(didAskKey, false)) {
                App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
                    .edit().apply { putBoolean(didAskKey, true); apply() }
                true
            } else {
                false
            }
        } else {
            false
        }

        // The value returned by the script is ignored.
        activity.webView?.evaluateJavascript(
            "${login.callback}($onUseBioAuth)"
        ) {
        }
    }
}
