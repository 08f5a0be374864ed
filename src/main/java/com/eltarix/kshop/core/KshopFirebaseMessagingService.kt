/*
 * Turns incoming Firebase Cloud Messaging data messages into local notifications or hands them on,
 * and reports new push tokens. onMessageReceived reads every key through getDataValue and routes
 * on "source": "Insider" messages go to the Insider SDK. "FCM" messages must have a version equal
 * to fcmVersion, pass the marketing-push preference or force=Y, and carry a non-empty title and
 * text. Only then is the channel created and showNotification posts a notification that opens
 * OpenIntentDispatcherActivity with the landing URI. onNewToken stores the token in AppPreferences
 * and, outside debug mode, reports the push settings through DeviceIdProvider.
 */
package com.eltarix.kshop.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.OpenIntentDispatcherActivity
import com.useinsider.insider.Insider
import config.AppConfig

class KshopFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Registers a high-importance channel under channelId, which the builder in showNotification
     * must name. It runs before every FCM notification, and re-registering an existing channel ID
     * does not create a second channel.
     */
    private fun createNotificationChannel2() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, name, importance)
            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun showNotification(title: String, text: String, landing: String) {
        val intent = Intent(this, OpenIntentDispatcherActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing dispatcher instance instead of stacking a
        // new one. NEW_TASK is needed because the activity is started from outside an activity
        // context.
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_SINGLE_TOP
                or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.parse(landing)
        // CANCEL_CURRENT discards any existing matching PendingIntent, so this one is built fresh
        // with the current intent.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        )
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_noti_alarm)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
        val notification = builder.build()
        with(NotificationManagerCompat.from(this)) {
           // The fixed notification id 0 means each new notification replaces the one currently
           // shown.
           notify(0, notification)
        }
    }

    /**
     * Used both when registering the channel and when building the notification, so the two always
     * agree.
     */
    private val channelId: String = "0"
    /**
     * Only FCM messages whose "version" equals this value, ignoring case, are shown; "2" or a
     * missing version is dropped.
     */
    private val fcmVersion: String = "1"

    // Missing or empty "landing" falls back to the home deep link; other missing keys yield ""
    private fun getDataValue(remoteMessage: RemoteMessage, key:String): String {
        var value:String =
        if(remoteMessage.data.containsKey(key)) {
            remoteMessage.data[key].toString().run {
                if(isEmpty() && key == "landing") {
                    "kshop://goHome"
                } else this
            }
        } else {
            if(key == "landing") {
                "kshop://goHome"
            } else {
                ""
            }
        }

        return value
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val source = getDataValue(remoteMessage, "source")
        // A missing "source" key yields "", so such messages are ignored entirely.
        if(source.isEmpty()) {
            return
        }
        if(source == "Insider") {
            Insider.Instance.handleFCMNotification(applicationContext, remoteMessage)
            return
        }
        if(source == "FCM") {
            val version = getDataValue(remoteMessage, "version")
            if(version.isNullOrEmpty() || !version.equals(fcmVersion, ignoreCase = true)) {
                return
            }
            // Starts from the marketing-push preference; force "Y" (any case) turns it on, but no
            // force value can turn it off.
            var isPushEnable = AppPreferences.instance.isMktPushEnable
            val forceYN = getDataValue(remoteMessage, "force")
            if(!forceYN.isNullOrEmpty()) {
                if(forceYN.equals("Y", ignoreCase = true)) {
                    isPushEnable = true
                }
            }
            if(isPushEnable) {
                val title = getDataValue(remoteMessage, "title")
                val text = getDataValue(remoteMessage, "text")
                // Both title and text must be non-empty, or nothing is shown and no channel is
                // created.
                if(!title.isNullOrEmpty() && !text.isNullOrEmpty()) {
                    createNotificationChannel2()
                    showNotification(title, text, getDataValue(remoteMessage, "landing"))
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is stored even in debug mode; only the report through DeviceIdProvider is
        // skipped.
        AppPreferences.instance.pushToken = token
        if(!AppConfig.DEBUG_MODE) {
            DeviceIdProvider.setPush(
                this,
                AppPreferences.instance.isPushEnable,
                AppPreferences.instance.isMktPushEnable,
                NoOpBooleanCallback
            )
        }
    }
}
