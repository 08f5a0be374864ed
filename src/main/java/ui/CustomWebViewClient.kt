/*
 * After the default handling, reports each finished page load's URL to the observer, if one is
 * set.
 */
package ui

import android.webkit.WebView
import android.webkit.WebViewClient
import web.ResponseListener

class CustomWebViewClient : WebViewClient() {
    var observer: ResponseListener? = null

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        observer?.onUrlOpened(url)
    }
}
