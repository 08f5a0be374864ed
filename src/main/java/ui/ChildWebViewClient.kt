package ui

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.handlers.BaseWebViewActivity

// Client of a page-opened window's WebView: the address it loads opens in a new screen.
class ChildWebViewClient(private val activity: BaseWebViewActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        activity.openLink2(request.url.toString())
        return true
    }
}
