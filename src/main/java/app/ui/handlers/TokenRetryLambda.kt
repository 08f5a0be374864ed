/*
 * Delivers the replacement tokens the same way TokenResultLambda does. It uses mode 1, so
 * TokenCallback logs them through its other branch.
 */
package app.ui.handlers

import com.eltarix.kshop.data.WebInterfaceData
import org.json.JSONObject

class TokenRetryLambda(
    private val login: WebInterfaceData.Login,
    private val activity: BaseWebViewActivity
) : Function2<String, String, Unit> {
    override fun invoke(newAccessToken: String, newRefreshToken: String) {
        activity.webView?.evaluateJavascript("${login.callback}(${JSONObject.quote(newAccessToken)},${JSONObject.quote(newRefreshToken)})",
            TokenCallback(1, newAccessToken, newRefreshToken)
        )
    }
}
