package ui.listeners

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mitetix.nstation.ui.activity.InAppBrowserActivity
import java.net.URISyntaxException
import kotlin.jvm.internal.Ref

class BrowserWebViewClient(private val activity: InAppBrowserActivity,private val ref: Ref.ObjectRef<*>) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        // Skips the timer when a url was overridden since the last page start.
        if (!activity.urlOverridden){
        val timerTask = DelayedStartTimerTask(activity,ref)

            try {
                // Delay 0 runs at once on the timer thread. Failures, such as a null or cancelled
                // timer, are swallowed.
                activity.timer!!.schedule(timerTask, 0)
            }catch (e:Exception) {
                e.toString()
            }
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        activity.urlOverridden = false
    }

    /**
     * Hands URLs that do not start with "http" to another app. "intent:" URLs are parsed
     * as intents, other URLs are opened with ACTION_VIEW. When no activity can handle the
     * intent, its "browser_fallback_url" extra is opened instead, if present.
     *
     * @param view The WebView that is initiating the callback.
     * @param request The request whose url is about to be loaded.
     * @return true when the url was handed to another app, false when no context is
     * available, otherwise the result of the superclass's implementation.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request yields the string "null", which takes the non-http branch.
        val url = request?.url.toString()
        // Set before the scheme check, so http links also mark the page as overridden.
        activity.urlOverridden = true

        // The "http" prefix also matches "https".
        if (!url.startsWith("http")) {
            view?.context?.let { context ->
                try {
                    val intent: Intent
                    if (url.startsWith("intent:")){
                        intent = try {
                            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        } catch (e: URISyntaxException) {
                            e.printStackTrace()
                            // Unparseable intent urls are consumed, not loaded in the WebView.
                            return true
                        }
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        // With component and selector cleared, matching relies on action, data and
                        // categories only.
                        intent.component = null
                        intent.selector = null
                    }else {
                        val httpUrl = if (url.contains(":")) url else "http://$url"
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl))
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val existLauncherActivities = context.packageManager.queryIntentActivities(intent, 0)
                    // A non-empty result means at least one activity can handle the intent.
                    if (existLauncherActivities.isNotEmpty()) {
                        context.startActivity(intent)
                    } else {
                        // Without the extra, or with an empty value, nothing opens, but true is
                        // still returned.
                        val url = intent.getStringExtra("browser_fallback_url")
                        if (!url.isNullOrEmpty() && (url.startsWith("http://", true) || url.startsWith("https://", true))) {
                            val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            fallbackIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(fallbackIntent)
                        }
                    }
                }catch (e: Exception) {
                    // Any failure is only printed, and the url still counts as handled.
                    e.printStackTrace()
                }
            } ?: return false
            return true
        }
        // all other links are handled by the Webview
        return super.shouldOverrideUrlLoading(view, request)
    }

}
