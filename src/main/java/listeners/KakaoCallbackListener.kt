package listeners

import app.ui.handlers.BaseWebViewActivity
import logging.AppLogHolder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Kind 2 (activity): a picked contact goes to the page's callback as [{"nm":..,"no":..}], or [] when none.
 * Kind 3 (login handler): the result of a Kakao share is logged.
 */
class KakaoCallbackListener(private val kind: Int, private val owner: Any) : (String?, String?) -> Unit {
    override fun invoke(first: String?, second: String?) {
        when (kind) {
            2 -> {
                val activity = owner as BaseWebViewActivity
                val contacts = JSONArray()
                if (first != null || second != null) {
                    contacts.put(JSONObject().put("nm", first ?: "").put("no", second ?: ""))
                }
                activity.webView?.evaluateJavascript(
                    "${activity.jsCallbackName}(${JSONObject.quote(contacts.toString())})", null
                )
            }
            else -> AppLogHolder.logger.log(first, second)
        }
    }
}
