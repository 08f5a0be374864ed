package v4

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.eltarix.kshop.ui.home.HomeActivity
import extensions.DialogUtils
import extensions.pageIntent

/**
 * The app's own links (kshop://): goWeb opens its url in a web page, goHome the home screen.
 */
class DeepLinkHandler {
    fun handleUrl(activity: Activity?, webView: WebView?, uri: Uri) {
        activity ?: return
        when (uri.host) {
            "goWeb" -> uri.getQueryParameter("url")?.let { DialogUtils.push(activity, activity.pageIntent(it)) }
            "goHome" -> activity.startActivity(HomeActivity.clear(activity))
        }
    }
}
