package app.webview

import android.app.Activity
import com.eltarix.kshop.MainActivity
import web.ChromeHost

// Page callbacks from CustomWebViewClient and BrowserChromeClient.
interface WebViewCallbacks : ChromeHost {
    fun onUrlOpened(url: String)

    fun onDownloadStart()

    // window.close() from a page closes a screen other than the main one.
    override fun closeWindow() {
        if (this is Activity && this !is MainActivity) finish()
    }
}
