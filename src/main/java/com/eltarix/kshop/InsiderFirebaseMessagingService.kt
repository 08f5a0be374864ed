/*
 * Receives Firebase Cloud Messaging callbacks: each new token goes to Insider and is saved in the
 * "kshop" preferences, and only messages tagged as coming from Insider are handed to that SDK.
 */
package com.eltarix.kshop

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.useinsider.insider.Insider
import logging.AppLogHolder

class InsiderFirebaseMessagingService: FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AppLogHolder.debug()
        Insider.Instance.setPushToken(token)
        // App.instance is set when the Application is constructed, before services run; apply
        // writes to disk asynchronously.
        val sharedPreferences = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("pref_app_token", token)
        editor.apply()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // The check is case-sensitive, and messages without a "source" key are ignored.
        if (message.data.containsKey("source") && message.data["source"].equals("Insider")) {
            AppLogHolder.debug()
            Insider.Instance.handleFCMNotification(applicationContext, message)
        }
    }
}
