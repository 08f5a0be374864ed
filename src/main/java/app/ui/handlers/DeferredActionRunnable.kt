package app.ui.handlers

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import app.logging.AppLogHolder
import app.platform.PlatformBridge

class DeferredActionRunnable private constructor(
    private val mode: Int,
    private val callback: String,
    private val owner: BaseWebViewActivity
) : Runnable {
    constructor(owner: BaseWebViewActivity, callback: String) : this(0, callback, owner)
    constructor(callback: String, owner: BaseWebViewActivity) : this(1, callback, owner)

    override fun run() {
        when (mode) {
            0 -> {
                val activity = owner
                val prefs = com.bumptech.glide.c_2.m().getSharedPreferences("kshop", Context.MODE_PRIVATE)
                val savedUuid = prefs.getString("pref_app_uuid", "")
                // The message is built but not handed to the logger
                "wicUUID: ".plus(savedUuid ?: "")
                AppLogHolder.logger.log()
                val webView = activity.webView
                if (webView != null) {
                    val uuid = com.bumptech.glide.c_2.m().getSharedPreferences("kshop", Context.MODE_PRIVATE).getString("pref_app_uuid", "")
                    webView.evaluateJavascript("$callback('${uuid ?: ""}')", null)
                }
            }
            else -> {
            AppLogHolder.logger.log()
            val activity = owner
            activity.smsCallback = callback
            if (!activity.isUpdating) {
                if (!activity.isSmsReceiverRegistered) {
                    PlatformBridge.logVerbose()
                    val filter = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                    if (Build.VERSION.SDK_INT >= 33) {
                        activity.registerReceiver(
                            activity.smsReceiver,
                            filter,
                            null,
                            null,
                            Context.RECEIVER_EXPORTED
                        )
                    } else {
                        activity.registerReceiver(activity.smsReceiver, filter, null, null)
                    }
                    activity.isSmsReceiverRegistered = true
                }
                val apiOptions = p3.b_2.A
                val apiSettings = p3.d_2.c
                val api = k3.a_2.k
                val client = D3.a_2(activity, activity, api, apiOptions, apiSettings)
                val builder = W3.d_2()
                builder.c = true
                builder.d = io.sentry.hints.i(client)
                builder.e = arrayOf<o3.d_2>(D3.b_2.a)
                builder.b = 1567
                val task = client.b(1, W3.d_2(builder, builder.e as Array<o3.d_2>, builder.c, builder.b))
                val successHandler = SmsRetrieverSuccessHandler(activity)
                task.f(P3.g_2.a) { successHandler.invoke(it) }
                task.c(P3.g_2.a, ActivityResultHandler(activity, 1))
            }
            }
        }
    }
}
