/*
 * Wires bridges, settings, cookies, clients and downloads into a WebView, choosing each according
 * to which host interfaces the hosting context implements. javascript: URLs are sent to script
 * evaluation instead. configure must run once before any page loads, and loadUrl is the entry
 * point afterward.
 */
package com.eltarix.kshop.webview

import app.analytics.AnalyticsBridge
import app.analytics.AnalyticsConfig
import analytics.AnalyticsHost
import android.app.DownloadManager
import android.content.Context
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import base.AppContext
import com.eltarix.kshop.App
import config.AppConfig
import app.hybrid.FileChooser
import ui.CustomWebViewClient
import app.webview.BrowserChromeClient
import web.ChromeHost
import app.webview.DownloadHelper
import app.webview.JsBridge
import web.JsBridgeHandler
import web.ResponseListener
import app.webview.WebHost
import app.webview.WebInterface

open class MyWebView : WebView {
    /**
     * This constructor does not call configure, so code that uses it must call configure itself.
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        configure(context)
    }

    fun configure(context: Context) {
        if (isInEditMode) return

        // This is a process-wide switch that allows remote debugging in non-production builds.
        setWebContentsDebuggingEnabled(!AppConfig.PRODUCTION)

        // Base Web Interface
        if(context is WebHost) {
            // Page script sees each bridge under the given name from the next page load on.
            addJavascriptInterface(WebInterface(context), "AppInterface")
        }
        //Ga
        if(context is AnalyticsHost) {
            addJavascriptInterface(AnalyticsBridge(), "kshopgascriptAndroid")
        }

        // js bridge
        if(context is JsBridgeHandler) {
            addJavascriptInterface(JsBridge(context), "KshopBridge")
        }
        settings.apply {
            // textZoom is fixed at 100 so system font scaling does not resize page text.
            this.textZoom = 100

            this.loadWithOverviewMode = true
            this.useWideViewPort = true

            this.javaScriptEnabled = true

            this.cacheMode = WebSettings.LOAD_DEFAULT

            this.databaseEnabled = true
            this.domStorageEnabled = true

            this.saveFormData = true
            this.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // Together with automatic window opening, this sends window.open calls to the chrome
            // client's onCreateWindow.
            this.setSupportMultipleWindows(true)
            this.javaScriptCanOpenWindowsAutomatically = true
            this.mediaPlaybackRequiresUserGesture = false
            this.setSupportZoom(true) // WebView에서 제공하는 줌 기능을 사용하도록 설정
            this.builtInZoomControls = true // WebView에서 제공하는 줌에 관한 컨트롤을 사용하도록 설정
            this.displayZoomControls = false

            val cookieManager: CookieManager = CookieManager.getInstance()

            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(this@MyWebView, true)

            val uuid = App.instance.applicationContext
                .getSharedPreferences("kshop", Context.MODE_PRIVATE)
                .getString("pref_app_uuid", "")

            // The suffix is appended, so a second configure adds it again. The result reads like
            // '<default> <USER_AGENT> /_ga_cid=<key>; uuid=<uuid>;', with an empty uuid if none is
            // stored.
            this.userAgentString += " ${AppConfig.USER_AGENT} /_ga_cid=${
                AnalyticsConfig.clientKey[0]
            }; uuid=${uuid ?: ""};"
        }

        // webViewClient
        this.webViewClient = CustomWebViewClient().also {
            if (context is ResponseListener) {
                it.observer = context
            }
        }

        // webChromeClient
        this.webChromeClient = BrowserChromeClient().also { chrome ->
            if (context is ChromeHost) chrome.appContextHost = context
            if (context is AppContext) chrome.fileChooserHandler = FileChooser(context)
        }

        // DownloadListener
        if (context is AppContext) {
            val download = DownloadHelper(this, context)
            // downloadManager is set through the class, so every view shares it and the last
            // configured view sets it.
            DownloadHelper.downloadManager = getContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            this.setDownloadListener(download.downloadListener)
        }
    }

    final override fun loadUrl(url: String) {
        // Empty URLs are ignored. Other loadUrl overloads, such as the one with headers, do not
        // pass through this method.
        if (url.isNullOrEmpty()) return

        if (url.startsWith("javascript:")) {
            // For example 'javascript:foo()' becomes 'foo()', which is run without navigating and
            // without a result callback.
            val jsCode = url.replaceFirst("javascript:".toRegex(), "")
            super.evaluateJavascript(jsCode, null)
        } else {
            super.loadUrl(url)
        }
    }
}
