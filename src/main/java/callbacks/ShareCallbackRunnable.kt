package callbacks

import app.ui.handlers.BaseWebViewActivity

// Answers the page: runs callback('value') in the activity's WebView.
class ShareCallbackRunnable(
    private val callback: String,
    private val value: String,
    private val activity: BaseWebViewActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        activity.webView?.evaluateJavascript("$callback('$value')", null)
    }
}
