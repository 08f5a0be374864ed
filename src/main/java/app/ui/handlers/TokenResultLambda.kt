/*
 * Passes an access token and a refresh token to the page's login callback as two quoted JS
 * strings, as in cb("a","r"). It does nothing once the web view is gone.
 */
package app.ui.handlers

import com.eltarix.kshop.data.WebInterfaceData
import org.json.JSONObject

class TokenResultLambda(
    private val login: WebInterfaceData.Login,
    private val activity: BaseWebViewActivity
) : Function2<String, String, Unit> {
    override fun invoke(accessToken: String, refreshToken: String) {
        activity.webView?.evaluateJavascript("${login.callback}(${JSONObject.quote(accessToken)},${JSONObject.quote(refreshToken)})",
            TokenCallback(0, accessToken, refreshToken)
        )
    }
}
