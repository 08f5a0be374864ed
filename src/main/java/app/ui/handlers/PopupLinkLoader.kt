package app.ui.handlers

import android.webkit.URLUtil
import com.eltarix.kshop.MainActivity
import com.eltarix.kshop.api.response.IntroResponse
import com.eltarix.kshop.webview.MyWebView
import config.AppConfig

/**
 * Loads a popup's link into the main web view, resolving relative paths against AppConfig.baseUrl;
 * a null or empty link loads nothing.
 */
class PopupLinkLoader(
    private val info: IntroResponse.ClosePopupInfo,
    private val activity: MainActivity
) : Function0<Unit> {

    override fun invoke() {
        if (info.link.isNullOrEmpty()) {
            return
        }

        val view = activity.binding.webView as MyWebView
        val link = info.link
        view.loadUrl(
            if (!link.isNullOrBlank()) {
                // http and https URLs are used as given; anything else is treated as a path, so
                // both "/event" and "event" become baseUrl + "/event".
                if (!URLUtil.isNetworkUrl(link)) {
                    if (link.startsWith("/")) {
                        "${AppConfig.baseUrl}$link"
                    } else {
                        "${AppConfig.baseUrl}/$link"
                    }
                } else {
                    link
                }
            } else {
                // A whitespace-only link passes the empty check above and falls back to baseUrl
                // itself.
                AppConfig.baseUrl
            }
        )
    }
}
