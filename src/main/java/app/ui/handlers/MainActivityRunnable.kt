/*
 * Runs one of three UI steps on MainActivity, chosen by mode. Mode 0 hides loading, mode 1 shows
 * the main web view and disposes of the tutorial web view, and any other mode hides the splash.
 */
package app.ui.handlers

import android.view.View
import android.view.ViewGroup
import app.platform.PlatformBridge
import com.eltarix.kshop.MainActivity
import com.eltarix.kshop.webview.MyWebView

class MainActivityRunnable(
    private val activity: MainActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> activity.setLoadingVisible(false)
            1 -> {
                // Swap to the new web view and tear down the old one
                (activity.binding.webView as MyWebView).visibility = View.VISIBLE
                val oldWebView = activity.binding.tutorial as MyWebView
                oldWebView.visibility = View.GONE

                try {
                    // Detaching the web view from its parent before destroy keeps the hierarchy
                    // from holding a destroyed view. A failure is logged, and releaseWebView still
                    // runs.
                    val parentView = oldWebView.parent
                    if (parentView is ViewGroup) parentView.removeView(oldWebView)
                    oldWebView.loadUrl("about:blank")
                    oldWebView.removeAllViews()
                    oldWebView.destroy()
                } catch (e: Exception) {
                    PlatformBridge.logWarning()
                }
                activity.releaseWebView()
            }
            else -> activity.hideSplash(false)
        }
    }
}
