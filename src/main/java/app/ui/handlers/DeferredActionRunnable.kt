/*
 * Runs one of two deferred actions against a BaseWebViewActivity, and which one depends on the
 * public constructor that built it. Mode 0 reads the stored app UUID from the "kshop" preferences
 * and passes it to a JavaScript callback in the activity's WebView. Mode 1 saves the callback name
 * on the activity, registers the activity's SMS-retriever receiver at most once, and starts the
 * SMS retriever with separate success and failure handlers.
 */
package app.ui.handlers

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import com.eltarix.kshop.App
import logging.AppLogHolder
import app.platform.PlatformBridge

class DeferredActionRunnable private constructor(
    private val mode: Int,
    private val callback: String,
    private val owner: BaseWebViewActivity
) : Runnable {
    /**
     * Argument order picks the mode: owner first gives mode 0.
     */
    constructor(owner: BaseWebViewActivity, callback: String) : this(0, callback, owner)
    /**
     * Callback first gives mode 1.
     */
    constructor(callback: String, owner: BaseWebViewActivity) : this(1, callback, owner)

    override fun run() {
        when (mode) {
            0 -> {
                val activity = owner
                val prefs = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
                val savedUuid = prefs.getString("pref_app_uuid", "")
                // The message is built but not handed to the logger
                "wicUUID: ".plus(savedUuid ?: "")
                AppLogHolder.logger.log()
                val webView = activity.webView
                if (webView != null) {
                    val uuid = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE).getString("pref_app_uuid", "")
                    // A callback "onUuid" with UUID "abc" evaluates as onUuid('abc'), and a
                    // missing UUID passes ''. A null WebView skips the call, and the script result
                    // is ignored.
                    webView.evaluateJavascript("$callback('${uuid ?: ""}')", null)
                }
            }
            else -> {
            AppLogHolder.logger.log()
            val activity = owner
            // The name is stored before the pendingReload check, so it is kept even when the
            // retriever is not started.
            activity.pendingCallbackArg = callback
            if (!activity.pendingReload) {
                // The flag stops the receiver from being registered twice.
                if (!activity.receiverRegistered) {
                    PlatformBridge.logVerbose()
                    val filter = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                    if (Build.VERSION.SDK_INT >= 33) {
                        // From API 33 a runtime receiver needs an export flag. SEND_PERMISSION
                        // limits broadcasts to senders that hold that permission.
                        activity.registerReceiver(
                            activity.downloadReceiver,
                            filter,
                            com.google.android.gms.auth.api.phone.SmsRetriever.SEND_PERMISSION,
                            null,
                            Context.RECEIVER_EXPORTED
                        )
                    } else {
                        activity.registerReceiver(activity.downloadReceiver, filter, com.google.android.gms.auth.api.phone.SmsRetriever.SEND_PERMISSION, null)
                    }
                    activity.receiverRegistered = true
                }
                // The retriever starts on every run that passes the pendingReload check, even when
                // the receiver was registered earlier.
                val task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(activity).startSmsRetriever()
                val successHandler = SmsRetrieverSuccessHandler(activity)
                task.addOnSuccessListener { successHandler.invoke(it) }
                task.addOnFailureListener(ActivityResultHandler(activity, 1))
            }
            }
        }
    }
}
