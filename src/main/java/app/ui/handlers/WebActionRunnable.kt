package app.ui.handlers

import android.webkit.WebView
import app.hybrid.DialogHelper

/**
 * Web action dispatcher for [BaseWebViewActivity]: action 0 shows the notification
 * setting dialog, any other action notifies the page that the clipboard was copied.
 */
class WebActionRunnable(
    private val host: BaseWebViewActivity,
    private val action: Int,
) : Runnable {

    override fun run() {
        when (action) {
            0 -> DialogHelper.showNotificationSettingDialog(host, CleanupLambda(host))
            else -> {
                // Without a WebView the copy notice is dropped and not retried; the script's
                // result is ignored.
                val wv: WebView? = host.webView
                if (wv != null) {
                    wv.evaluateJavascript("onClipboardCopied()", null)
                }
            }
        }
    }
}
