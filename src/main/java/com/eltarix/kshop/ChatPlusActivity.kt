/*
 * Shows a chat web page in a WebView, inside a screen that reacts to permission, SMS, download and
 * phone-number callbacks from BaseWebViewActivity. buildChatUrl derives carrier tracking
 * parameters from the SIM operator and stores the carrier code in the shared withCode field.
 * onCreate reads the phone number extra into the shared phoneNumber field before it loads the
 * page. reloadPage handles going back, and the callbacks post ChatPlusJsRunnable work to the UI
 * thread.
 */
package com.eltarix.kshop

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.webkit.URLUtil
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import app.network.ValueHandler
import config.AppConfig
import databinding.ChatPlusBinding
import app.ui.handlers.BaseWebViewActivity
import app.ui.handlers.ChatPlusJsRunnable
import app.ui.handlers.sendChatPlusResult
import app.ui.handlers.JsBridgeHandler
import handlers.LongClickListener
import app.hybrid.WindowStyler
import kotlinx.coroutines.launch
import logging.AppLogHolder

class ChatPlusActivity : BaseWebViewActivity() {
    private val chatPath = "/chattingplus"
    private lateinit var systemBarController: WindowStyler
    lateinit var binding: ChatPlusBinding

    /**
     * Maps the SIM's MCC+MNC string to a label and code; for example "45005" gives "sk" to
     * "100195", and any other value, including an empty operator, gives "unknown" to "100197".
     */
    private val phoneProvider: Pair<String, String>
        get() {
            val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return when (telephonyManager.simOperator) {
                "45002", "45004", "45008" -> "kt" to "100038"
                "45003", "45005" -> "sk" to "100195"
                "45006" -> "lgu" to "100196"
                else -> "unknown" to "100197"
            }
        }

    /**
     * Each call also overwrites the static withCode, so other readers see the code from the most
     * recent URL build.
     */
    fun buildChatUrl(): String {
        val provider = phoneProvider
        withCode = provider.second
        val params = mapOf(
            "utm_campaign" to "chattingplus",
            "utm_source" to provider.first,
            "utm_medium" to "owned",
            "with_code" to provider.second
        )

        // For "/chattingplus", which is not blank, not a network URL and starts with "/", the
        // result is AppConfig.baseUrl + "/chattingplus".
        val baseUrl = if (chatPath.isNotBlank()) {
            if (!URLUtil.isNetworkUrl(chatPath)) {
                if (chatPath.startsWith("/")) AppConfig.baseUrl + chatPath else "${AppConfig.baseUrl}/$chatPath"
            } else chatPath
        } else AppConfig.baseUrl

        // appendQueryParameter encodes each value, giving for example
        // ?utm_campaign=chattingplus&utm_source=kt&utm_medium=owned&with_code=100038.
        return Uri.parse(baseUrl).buildUpon().apply { params.forEach { (key, value) -> appendQueryParameter(key, value) } }
            .build().toString()
    }

    override fun onPermissionResult(isGranted: Boolean) {

    }

    override fun onPermissionGranted() {
        // runOnUiThread makes the runnable run on the main thread, whatever thread the callback
        // arrives on.
        runOnUiThread(ChatPlusJsRunnable(this, 1))
    }

    override fun onSmsDialogClosed() {
        runOnUiThread(ChatPlusJsRunnable(this, 0))
    }

    override fun onDownloadStart() {
        finish()
    }

    override fun onPhoneNumberReceived(number: String, text: String) {
        AppLogHolder.debug()
        // lifecycleScope cancels this coroutine if the activity is destroyed before
        // sendChatPlusResult finishes.
        lifecycleScope.launch {
            sendChatPlusResult(text, this@ChatPlusActivity)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base class restarts to the intro screen, this returns before the binding or the
        // WebView is set up.
        if (restartToIntroIfRestored(savedInstanceState)) return

        applyTransition(JsBridgeHandler.R2L)
        binding = ChatPlusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        systemBarController = WindowStyler(this, binding.root)
        systemBarController.apply()

        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ValueHandler(18))
        binding.webView.setOnLongClickListener(LongClickListener())
        // This hands the view to the base class so its shared WebView handling acts on this
        // screen.
        webView = binding.webView
        // A missing extra stores an empty string, and the field is set before the page loads.
        phoneNumber = intent?.extras?.getString("EXTRA_KEY_PHONE_NUMBER") ?: ""
        binding.webView.loadUrl(buildChatUrl())

        AppLogHolder.debug()
    }

    override fun reloadPage() {
        // When there is history and the page is the order-complete page, this reloads a fresh chat
        // URL instead of stepping back; with no history the activity finishes.
        if (binding.webView.canGoBack()) {
            val currentUrl = binding.webView.url?.lowercase()
            if (currentUrl?.contains("/custord/orderComplete", ignoreCase = true) == true) {
                binding.webView.loadUrl(buildChatUrl())
            } else {
                binding.webView.goBack()
            }
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        systemBarController.apply()
    }

    companion object {
        /**
         * These statics are process-wide, outlive the activity and are overwritten by each new
         * instance.
         */
        var phoneNumber: String = ""
        var withCode: String = ""
    }

}
