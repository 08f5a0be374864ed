package app.ui.handlers

import com.eltarix.kshop.data.WebInterfaceData

// Answers a page request: runs callback('value') in the activity's WebView.
class CallbackRunnable(
    private val kind: Int,
    private val request: WebInterfaceData.Request,
    private val callback: String,
    private val value: String,
    private val activity: BaseWebViewActivity
) : Runnable {
    override fun run() {
        activity.webView?.evaluateJavascript("$callback('$value')", null)
    }
}
