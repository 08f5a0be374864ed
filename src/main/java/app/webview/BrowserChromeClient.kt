/*
 * Connects a WebView's chrome events to the host screen in appContextHost, which the popup and
 * fullscreen callbacks cast to BaseWebViewActivity. A popup request either goes to a new
 * WebViewActivity through a message parked in global app data, or gets a child WebView in the same
 * screen, depending on WindowSettings.mode. Show and hide of a fullscreen custom view work as a
 * pair. Show hides the WebView, attaches the view to the decor view and records the view and its
 * callback on the activity. Hide reads those fields to undo each step, then clears them. File
 * chooser requests go to fileChooserHandler.
 */
package app.webview

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import com.eltarix.kshop.App
import com.eltarix.kshop.WebViewActivity
import compat.InsetsControllerApi30
import compat.InsetsControllerApi35
import compat.InsetsControllerLegacy
import config.WindowMode
import config.WindowSettings
import app.hybrid.FileChooser
import insets.SoftKeyboardControl
import logging.AppLogHolder
import tasks.ImageShowRunnable
import app.ui.handlers.BaseWebViewActivity
import ui.ChildWebViewClient

class BrowserChromeClient : WebChromeClient() {

    /**
     * When null, the close, popup and fullscreen callbacks skip all of their own work.
     */
    var appContextHost: NStationFragment? = null
    var fileChooserHandler: FileChooser? = null

    override fun onCloseWindow(view: WebView?) {
        appContextHost?.closeWindow()
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        view.originalUrl
        AppLogHolder.bridge.logVerbose()
        val captured = appContextHost
        if (captured != null) {
            val activity = captured as BaseWebViewActivity
            if (WindowSettings.mode == WindowMode.NewWebView) {
                // The new activity picks the message up and attaches its own WebView
                App.instance.appGlobalData.resultMsg = resultMsg
                activity.startActivity(Intent(activity, WebViewActivity::class.java))
            } else {
                // Otherwise the child WebView stays in this activity. setWebView must come before
                // sendToTarget, because sending the message is what hands the transport's WebView
                // to the opener. The child is not added to any layout here.
                val webView = WebView(activity)
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.setWebView(webView)
                resultMsg.sendToTarget()
                webView.webViewClient = ChildWebViewClient(activity)
            }
        }
        // Returning true tells WebView that a window is being created, whichever branch ran.
        return true
    }

    override fun onHideCustomView() {
        // Undoes onShowCustomView step by step: detach the custom view, bring the WebView back,
        // restore system-window fitting, then clear the stored view and callback.
        val captured = appContextHost ?: return
        val activity = captured as BaseWebViewActivity
        AppLogHolder.bridge.logVerbose()
        val decorView = activity.window.decorView as ViewGroup
        val customView = activity.customView
        if (customView != null) {
            decorView.removeView(customView)
        }
        val webView = activity.webView
        if (webView != null) {
            webView.visibility = View.VISIBLE
            webView.post(ImageShowRunnable(15, webView, activity))
        }
        // This restores the true that onShowCustomView turned off with false.
        WindowCompat.setDecorFitsSystemWindows(activity.window, true)
        val sharedUi = SoftKeyboardControl(decorView)
        val fullscreenCompat = when {
            Build.VERSION.SDK_INT >= 35 -> InsetsControllerApi35(activity.window, sharedUi)
            Build.VERSION.SDK_INT >= 30 -> InsetsControllerApi30(activity.window, sharedUi)
            else -> InsetsControllerLegacy(activity.window, sharedUi)
        }
        fullscreenCompat.I(519)
        // Clearing the view here lets a later onShowCustomView pass its one-at-a-time check.
        activity.customView = null
        activity.customViewCallback?.onCustomViewHidden()
        activity.customViewCallback = null
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        super.onShowCustomView(view, callback)
        val captured = appContextHost ?: return
        val activity = captured as BaseWebViewActivity
        AppLogHolder.bridge.logVerbose()
        // Only one custom view at a time
        if (activity.customView != null) {
            // A second request while a view is shown tells WebView to hide the current one.
            // The new view is never attached, so its callback is told it was hidden.
            activity.customViewCallback?.onCustomViewHidden()
            callback.onCustomViewHidden()
            return
        }
        val webView = activity.webView
        if (webView != null) {
            activity.customViewVisibility = webView.scrollY
            webView.visibility = View.GONE
        }
        // onHideCustomView later reads these two fields to remove the view and notify WebView.
        activity.customView = view
        activity.customViewCallback = callback

        val decorView = activity.window.decorView as ViewGroup
        // -1 is MATCH_PARENT on both axes, so the custom view fills the whole decor view.
        val matchParent = FrameLayout.LayoutParams(-1, -1)
        decorView.addView(view, matchParent)

        val fullscreenWindow = activity.window
        // false lets the custom view lay out under the system bars.
        WindowCompat.setDecorFitsSystemWindows(fullscreenWindow, false)
        val sharedUi = SoftKeyboardControl(decorView)
        val fullscreenCompat = when {
            Build.VERSION.SDK_INT >= 35 -> InsetsControllerApi35(fullscreenWindow, sharedUi)
            Build.VERSION.SDK_INT >= 30 -> InsetsControllerApi30(fullscreenWindow, sharedUi)
            else -> InsetsControllerLegacy(fullscreenWindow, sharedUi)
        }
        fullscreenCompat.t()
        fullscreenCompat.G()
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Returning true claims the request, so WebView expects filePathCallback to be answered
        // instead of cancelling it.
        fileChooserHandler?.launch(filePathCallback, fileChooserParams, true)
        return true
    }
}
