/*
 * Serves as the base for web-view screens. It holds the shared MyWebView, the JavaScript callback
 * name, the activity-result launchers and the receiver flags that the handler classes in this
 * package read and write. Links are resolved against AppConfig.baseUrl and opened in
 * WebViewActivity. Contact requests either read phone contacts off the main thread and return them
 * to the page as JSON, or fall back to the system picker. The lifecycle overrides register the
 * download-complete receiver in onResume and unregister it in onPause, drop downloadReceiver in
 * onStop, and tear the web view down in onDestroy.
 */
package app.ui.handlers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import androidx.lifecycle.lifecycleScope
import config.AppConfig
import app.hybrid.LoginHandler
import com.eltarix.kshop.utils.AuthHelper
import analytics.AnalyticsHost
import app.network.ValueHandler
import app.platform.PlatformBridge
import app.receivers.EventReceiver
import app.webview.DownloadHelper
import app.webview.JsBridgeHandler
import app.webview.PermissionCallbacks
import app.webview.WebHost
import app.webview.WebViewCallbacks
import com.eltarix.kshop.WebViewActivity
import com.eltarix.kshop.utils.NaverHelper
import com.eltarix.kshop.webview.MyWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

abstract class BaseWebViewActivity : BaseAppActivity(),
    WebViewCallbacks,
    PermissionCallbacks,
    WebHost,
    WebCallbacks,
    JsBridgeHandler,
    AnalyticsHost {

    var isPageLoaded = false
    var webView: MyWebView? = null
    var originalSystemUiVisibility = 0
    var customView: View? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * unregisterDownloadReceiver returns early while this is false, and resets it along with
     * pendingReload once it runs.
     */
    var receiverRegistered = false
    var pendingReload = false
    var isPermissionPending = false
    var customViewVisibility = 0


    val contactsPermission = lazy { LazyProviderLambda(this, 1).invoke() as LoginHandler }

    val phonePermission = lazy { LazyProviderLambda(this, 0).invoke() as AuthHelper }

    // Pending callback info
    var jsCallbackName = ""
    var pendingCallbackArg = ""

    val permissionLauncher = registerForActivityResult(
        ActivityResultHandler(this, 0),
        androidx.fragment.app.H_2(2)
    )

    /**
     * pickContact launches this only when contact permission is missing.
     */
    private val contactLauncher = registerForActivityResult(
        ActivityResultHandler(this, 2),
        androidx.fragment.app.H_2(2)
    )

    val mediaPickerLauncher = registerForActivityResult(
        ActivityResultHandler(this, 3),
        androidx.fragment.app.H_2(1)
    )

    private val webViewLauncher = registerForActivityResult(
        ValueHandler(17),
        androidx.fragment.app.H_2(2)
    )

    val downloadReceiver = EventReceiver(3, this)

    abstract fun onPermissionResult(granted: Boolean)

    abstract fun reloadPage()

    override fun onPhoneNumberReceived(number: String, text: String) {}

    override fun onUrlOpened(url: String) {}

    override fun onDownloadStart() {}

    override fun onSmsDialogClosed() {}

    /**
     * Opens WebViewActivity with the given link, resolving relative paths against the base URL
     */
    fun openLink2(url: String) {
        val intent = Intent(this, WebViewActivity::class.java)

        // A blank url gives the base URL. "/cart" and "cart" both become baseUrl/cart, because the
        // slash is added only when it is missing. A url that URLUtil sees as http or https passes
        // through unchanged.
        val normalizedLink = if (url.isBlank()) {
            AppConfig.baseUrl
        } else if (!URLUtil.isNetworkUrl(url)) {
            if (url.startsWith("/")) {
                AppConfig.baseUrl + url
            } else {
                AppConfig.baseUrl + "/" + url
            }
        } else {
            url
        }

        intent.putExtra("extra_link", normalizedLink)
        webViewLauncher.launch(intent)
    }

    /**
     * Handle contact picker API request
     */
    fun pickContact(hasPermission: Boolean) {
        // With permission, every contact is read and sent back directly. Without it, the
        // ACTION_PICK picker over phone numbers returns through contactLauncher.
        if (hasPermission) {
            lifecycleScope.launch {
                // Loading runs on the IO dispatcher. lifecycleScope resumes on the main thread,
                // where evaluateJavascript must be called.
                val contacts = withContext(Dispatchers.IO) {
                    PhoneContactLoader(applicationContext).load()
                }

                val jsonArray = JSONArray()
                contacts.forEach { contact ->
                    val jsonObject = JSONObject()
                    // An entry whose put throws is skipped, so the array can be shorter than the
                    // contact list.
                    try {
                        jsonObject.put("nm", contact.name)
                        jsonObject.put("no", contact.number)
                        jsonArray.put(jsonObject)
                    } catch (e: Exception) {
                    }
                }

                val arg = jsonArray.toString()
                // The array text is quoted again, so the page gets one JSON string such as
                // cb("[{\"nm\":\"A\",\"no\":\"1\"}]") and has to parse it itself.
                val callback = "$jsCallbackName(${JSONObject.quote(arg)})"

                webView?.evaluateJavascript(callback, null)
            }
        } else {
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
            contactLauncher.launch(intent)
        }
    }

    fun unregisterDownloadReceiver() {
        if (!receiverRegistered) {
            return
        }

        PlatformBridge.logVerbose()

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That exception is ignored, and finally resets both flags either way.
        try {
            unregisterReceiver(downloadReceiver)
        } catch (e: IllegalArgumentException) {
        } finally {
            receiverRegistered = false
            pendingReload = false
        }
    }

    lateinit var naverHelper: NaverHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        naverHelper = NaverHelper(this)

        onBackPressedDispatcher.addCallback(this, androidx.fragment.app.D_2(this, 1))
    }

    override fun onDestroy() {
        super.onDestroy()
        PlatformBridge.logVerbose()

        // The view is detached and pointed at about:blank before destroy. Any failure is logged,
        // and webView is still nulled, so every webView?. call in the handlers becomes a no-op.
        webView?.let { wv ->
            try {
                (wv.parent as? ViewGroup)?.removeView(wv)
                wv.loadUrl("about:blank")
                wv.removeAllViews()
                wv.destroy()
            } catch (e: Exception) {
                PlatformBridge.logWarning()
            } finally {
                webView = null
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Undoes the registration made in onResume, so the receiver is live only between resume
        // and pause.
        unregisterReceiver(DownloadHelper.completeReceiver)
    }

    override fun onResume() {
        super.onResume()
        // On API 33 and above, registerReceiver needs an export flag. RECEIVER_EXPORTED lets the
        // system's DOWNLOAD_COMPLETE broadcast reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                DownloadHelper.completeReceiver,
                IntentFilter().apply { addAction("android.intent.action.DOWNLOAD_COMPLETE") },
                Context.RECEIVER_EXPORTED
            )
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(
                DownloadHelper.completeReceiver,
                IntentFilter().apply { addAction("android.intent.action.DOWNLOAD_COMPLETE") }
            )
        }
    }

    override fun onStop() {
        unregisterDownloadReceiver()
        super.onStop()
    }

    override fun onPermissionGranted() {}
}
