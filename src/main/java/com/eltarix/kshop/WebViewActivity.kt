/*
 * Hosts a single WebView screen that loads either a link passed in the launching intent or a
 * pending new-window request kept in the app's global data. onCreate inflates the layout, wraps it
 * in a binding, styles the system bars and attaches the long-click listener before it chooses what
 * to load. An intent link wins and returns early. reloadPage steps back through the WebView
 * history and closes the screen once no history is left. finish clears the shared pending message
 * so a later screen cannot pick it up again.
 */
package com.eltarix.kshop

import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBindings
import config.AppConfig
import app.ui.handlers.BaseWebViewActivity
import app.ui.handlers.Transition
import handlers.WebViewLongClickListener
import app.hybrid.WindowStyler
import com.google.android.gms.internal.measurement.J1_2
import com.eltarix.kshop.webview.MyWebView

class WebViewActivity : BaseWebViewActivity() {
    lateinit var binding: J1_2
    lateinit var systemBarController: WindowStyler
    companion object {
        const val ZERO_VALUE = 0
    }

    override fun onPermissionResult(granted: Boolean) {
        // Do nothing
    }

    override fun reloadPage() {
        if ((binding.i_2 as MyWebView).canGoBack()) {
            val url = (binding.i_2 as MyWebView).url
            // Leaves the screen instead of going back once the order is complete
            if (url != null && url.lowercase().contains("/custord/orderComplete", true)) {
                finish()
            } else {
                (binding.i_2 as MyWebView).goBack()
            }
        } else {
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // Clearing the shared message after finishing stops a later onCreate from handing a stale
        // transport to a new WebView.
        App.instance.appGlobalData.resultMsg = null
    }

    override fun onDownloadStart() {
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true the rest of setup is skipped, so no binding or WebView is
        // created.
        if (restartToIntroIfRestored(savedInstanceState)) return
        applyTransition(Transition.R2L)
        val view: View = layoutInflater.inflate(R.layout.activity_web_view, null, false)
        // A missing web_view child is treated as a fatal layout error, and the message names the
        // resource.
        val foundWebView = ViewBindings.findChildViewById(view, R.id.web_view) as MyWebView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.web_view))
        binding = J1_2(view as FrameLayout, foundWebView, 10, false)
        setContentView(binding.e_2 as FrameLayout)
        systemBarController = WindowStyler(this, binding.e_2 as FrameLayout)
        systemBarController.apply()

        // The listener passes the insets back unchanged, so no padding is taken from them here.
        ViewCompat.setOnApplyWindowInsetsListener(binding.e_2 as FrameLayout) { _, insets ->
            insets
        }
        (binding.i_2 as MyWebView).setOnLongClickListener(WebViewLongClickListener())
        // Shares this same view with the base class through its webView field.
        webView = binding.i_2 as MyWebView

        intent?.getStringExtra("extra_link")?.let { path ->
            val fullUrl = when {
                path.isBlank() -> AppConfig.homeUrl
                URLUtil.isNetworkUrl(path) -> path
                path.startsWith("/").not() -> AppConfig.homeUrl+"/"+path
                else -> AppConfig.homeUrl+path
            }
            (binding.i_2 as MyWebView).loadUrl(fullUrl)
            // Returning here means any pending resultMsg is ignored whenever a link was supplied.
            return
        }

        // Otherwise a pending new-window message is completed by attaching this WebView to its
        // transport and sending the message back to its target.
        App.instance.appGlobalData.resultMsg?.let {
            val transport = it.obj as WebView.WebViewTransport
            transport.setWebView(binding.i_2 as MyWebView)
            it.sendToTarget()
        }
    }

    override fun onResume() {
        super.onResume()
        // Bar styling is reapplied each time the screen resumes, not only when it is created.
        systemBarController.apply()
    }
}
