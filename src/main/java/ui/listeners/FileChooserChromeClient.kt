package ui.listeners

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.mitetix.nstation.ui.activity.WebViewActivity

/** Lets the page pick files: the chooser's result goes back through the activity's fileCallback. */
class FileChooserChromeClient(private val activity: WebViewActivity) : WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        activity.fileCallback = filePathCallback
        activity.resultLauncher.launch(fileChooserParams!!.createIntent())
        return true
    }
}
