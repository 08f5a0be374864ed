/*
 * Runs one of two JavaScript calls in the ChatPlus activity's web view, chosen by mode. Mode 0
 * passes the stored gift phone number, and any other mode passes the saved app UUID with two fixed
 * 'y' flags. Both calls send their result to JsValueCallback(3).
 */
package app.ui.handlers

import android.content.Context
import com.eltarix.kshop.App
import com.eltarix.kshop.ChatPlusActivity
import com.eltarix.kshop.webview.MyWebView

class ChatPlusJsRunnable(
    private val activity: ChatPlusActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val num = ChatPlusActivity.phoneNumber
                val webView = activity.binding.webView as MyWebView
                webView.evaluateJavascript(
                    "appSchemExe.getGiftPhoneNum('$num');",
                    JsValueCallback(3)
                )
            }
            else -> {
                val webView = activity.binding.webView as MyWebView
                // A missing pref_app_uuid becomes an empty string, so the script still runs, with
                // '' as the first argument.
                val sp = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
                val appUuid = sp.getString("pref_app_uuid", "") ?: ""
                webView.evaluateJavascript(
                    "appSchemExe.getPushInfo('$appUuid', 'y', 'y');",
                    JsValueCallback(3)
                )
            }
        }
    }
}
