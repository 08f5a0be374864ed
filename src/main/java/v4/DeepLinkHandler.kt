package v4

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.eltarix.kshop.common.web.rule.CartRule
import com.eltarix.kshop.common.web.rule.LoginRule
import com.eltarix.kshop.common.web.rule.LogoutRule
import com.eltarix.kshop.common.web.rule.UrlRule
import com.eltarix.kshop.ui.detail.DepthActivity
import com.eltarix.kshop.ui.home.HomeActivity
import extensions.DialogUtils
import extensions.getOrCompletion

/**
 * The app's own links (kshop://): goWeb opens its url in a depth page, goHome the home screen;
 * cart, login and logout tell the oldest line's home, as its web screen's rules do.
 */
class DeepLinkHandler {
    fun handleUrl(activity: Activity?, webView: WebView?, uri: Uri) {
        activity ?: return
        when (uri.host) {
            "goWeb" -> uri.getQueryParameter("url")?.let { DialogUtils.push(activity, DepthActivity.new(activity, it.getOrCompletion(), "")) }
            "goHome" -> activity.startActivity(HomeActivity.clear(activity))
            else -> listOf<UrlRule>(CartRule(activity), LoginRule(activity), LogoutRule(activity)).any { it.handleUrl(webView, uri) }
        }
    }
}
