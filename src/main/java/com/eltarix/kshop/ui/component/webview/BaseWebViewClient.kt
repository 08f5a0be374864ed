/*
 * Adapts WebView callbacks to an Action and adds a 60-second load watchdog. Each page start stores
 * its URL in currentUrl and restarts a background timer thread. A page finish cancels the timer;
 * if it expires instead, the error is posted back to the view's thread and reported through
 * Action.onReceivedError. Both onReceivedError overloads go through notifyError. URL overrides are
 * decided by Action.onHandleUrlLoading, and a lost render process either tears down the web view
 * or restarts the app.
 */
package com.eltarix.kshop.ui.component.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.eltarix.kshop.ui.home.HomeActivity
import logging.Logger

class BaseWebViewClient(
    private val action: Action,
    private val webView: WebView,
    private val viewGroup: PullToRefreshNestedWebView,
    private val isHome: Boolean,
) : WebViewClient() {
    interface Action {
        /**
         * If [isAble] is true, call [WebView.loadUrl].
         */
        fun onHandleUrlLoading(
            view: WebView,
            url: String?,
            isAble: Boolean,
        ) = isAble.also {
            // Returning true after loadUrl keeps the WebView from loading the same URL a second
            // time; a null url still returns isAble, so true then cancels the navigation without
            // loading anything.
            if (it && url != null) view.loadUrl(url)
        }

        fun onPageStarted(
            view: WebView,
            targetUrl: String,
        )

        fun onPageFinished(
            view: WebView,
            targetUrl: String,
        )

        fun onReceivedError(
            view: WebView,
            url: String?,
            startUrl: String,
            errorCode: Int = 0,
        )

        fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler?,
            errorCode: Int = 0,
        )
    }

    private var reloadTimer: Thread? = null
    private var currentUrl: String? = null

    init {
        viewGroup?.setIsHome(isHome)
    }

    private fun notifyError(
        view: WebView,
        errorUrl: String?,
        errorCode: Int?,
        isMainFrame: Boolean,
    ) {
        // Errors before the first page start are ignored, because there is no start URL to report.
        val startUrl = currentUrl ?: return
        // A null code becomes 0 and is reported, while codes -6 and -1 are never passed on: code
        // -2 reaches the action, code -6 is dropped.
        val intValue = if (errorCode != null) errorCode else 0
        if (!(intValue ==  -6 || intValue == -1)) {
            action.onReceivedError(view, errorUrl, startUrl, intValue)
        }
    }

    private fun postTimeoutError() {
        // This runs on the timer thread, so the report is posted to webView's thread; currentUrl
        // is read at expiry, which is the latest started page.
        val startUrl = currentUrl
        if (startUrl != null) {
            webView.post { reportTimeoutError(startUrl) }
        }
    }

    // Reports the started page as failed once the load timeout has passed
    private fun reportTimeoutError(targetUrl: String) {
        action.onReceivedError(webView, targetUrl, targetUrl)
    }

    private fun startTimeout() {
        // Cancelling first keeps at most one timer alive, so each page start restarts the full 60
        // seconds.
        cancelTimeout()
        val timer =
            object : Thread() {
                override fun run() {
                    try {
                        sleep(60 * 1000)
                    } catch (e: InterruptedException) {
                        // An interrupt during the sleep means cancelTimeout ran, so nothing is
                        // reported.
                        return
                    }

                    if (!isInterrupted) {
                        postTimeoutError()
                    }
                }
            }
        reloadTimer = timer
        timer.start()
    }

    private fun cancelTimeout() {
        reloadTimer?.interrupt()
        reloadTimer = null
    }

    override fun onFormResubmission(
        view: WebView,
        dontResend: Message,
        resend: Message,
    ) {
        // The form data is always resent without asking the user.
        resend.sendToTarget()
    }

    override fun onPageFinished(
        view: WebView?,
        url: String?,
    ) {
        super.onPageFinished(view, url)
        cancelTimeout()
        if (view != null && url != null)
            action.onPageFinished(view, url)
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        bitmap: Bitmap?,
    ) {
        super.onPageStarted(view, url, bitmap)
        if (view != null && url != null) {
            // currentUrl must be set before startTimeout, since error reports and the timeout
            // report use it as the start URL.
            currentUrl = url
            startTimeout()
            action.onPageStarted(view, url)
        }
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String?) {
        Logger.d("BaseWebViewClient:onReceivedError url $failingUrl")
        val isMainFrame = view.url != failingUrl
        notifyError(view, failingUrl, errorCode, isMainFrame)
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest?,
        webError: WebResourceError?,
    ) {
        Logger.d("BaseWebViewClient:onReceivedError url ${request?.url?.toString()}")

        // Subresource errors return here; a null request is not filtered and is reported with a
        // null URL.
        val isMainFrame = request != null && request.isForMainFrame()
        if (request != null && !isMainFrame) return
        val failingUrl = request?.url?.toString()
        notifyError(view, failingUrl, webError?.errorCode, isMainFrame)
    }

    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError,
    ) {
        // super is not called, so whether the load proceeds or is cancelled through handler is
        // left to the action.
        if (view != null)
            action.onReceivedSslError(view, handler, error.primaryError)
    }

    /**
     * 웹뷰 렌더링 프로세스 비정상(대부분 크래시) 종료 처리 콜백
     * 해결되지 않는 이슈는 어플을 재시작함
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?,
    ): Boolean {
        // A non-crash exit removes and destroys webView and returns true so the app keeps running;
        // a null detail takes the crash path.
        if (detail != null && !detail.didCrash()) {
            Logger.e("System killed the Webview rendering process to reclaim memory. Recreating...")
            try {
                webView?.let {
                    viewGroup.removeView(it) // Remove the broken WebView
                    webView.destroy()          // Now destroy it cleanly
                }
            } catch (e: Exception) {
                // If teardown throws, the app is restarted but true is still returned.
                HomeActivity.restartApp()
            }
            return true
        }
        // Crash detected
        Logger.e("The WebView rendering process crashed!")
        HomeActivity.restartApp()
        // Returning false lets the system end the app after restartApp has been called.
        return false
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        Logger.d("BaseWebViewClient:shouldOverrideUrlLoading url ${request.url}")

        // From API 24 the flag is request.isRedirect, so only redirects are loaded through the
        // action; older versions use canGoBack, as the string overload does.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            action.onHandleUrlLoading(view, request.url.toString(), request.isRedirect)
        } else {
            action.onHandleUrlLoading(view, request.url.toString(), view.canGoBack())
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        url: String?,
    ): Boolean {
        Logger.d("BaseWebViewClient:shouldOverrideUrlLoading url $url")

        return action.onHandleUrlLoading(view, url, view.canGoBack())
    }

    companion object
}
