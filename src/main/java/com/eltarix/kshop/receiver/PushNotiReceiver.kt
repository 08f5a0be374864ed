/*
 * Turns a push message into a screen launch. The base receiver runs first, then the payload's data
 * JSON supplies a link under "l", and _getOpenIntentUri turns it into a Uri.
 * OpenIntentDispatcherActivity is then started with that Uri and the message id. Any exception
 * along the way is caught and dropped, so a bad payload opens nothing.
 */
package com.eltarix.kshop.receiver

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.eltarix.kshop.ui.OpenIntentDispatcherActivity
import g2.NotificationPayload
import logging.Logger
import l2.BasePushReceiver
import org.json.JSONObject
import rb.StringEncoder

class PushNotiReceiver : BasePushReceiver() {
    private fun _getOpenIntentUri(ol: String): Uri? {
        val openIntentUri = Uri.parse(ol) ?: return null
        Logger.i("PushNotiManager getOpenIntentUri : $ol, $openIntentUri")

        // goWeb links: rebuild the link with the value of the query part after the first '&' URL-encoded
        if ("kshop" == openIntentUri.scheme && "goWeb" == openIntentUri.host) {
            val checkWebLink: Int = ol.indexOf("&")
            if (checkWebLink == -1) {
                return openIntentUri
            }
            var host = openIntentUri.query ?: return openIntentUri

            val premeters: Int = host.indexOf("&")
            if (premeters == -1)
                return openIntentUri

            host = host.substring(premeters + 1)

            val premetersp: Int = host.indexOf("=")
            if (premetersp == -1)
                return openIntentUri

            val pre: String = host.substring(0, premetersp)

            val weblinkurl: String = host.substring(premetersp + 1)

            host = ol.substring(0, checkWebLink)
            return Uri.parse(host + "&" + pre + "=" + StringEncoder.getEncodeUtf8(weblinkurl))

        }

        return openIntentUri
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        try {
            val noti = NotificationPayload(intent.extras)
            val notiData: JSONObject = JSONObject(noti.data)
            val msgID = noti.msgId
            val ol: String = notiData.getString("l") ?: return
            val openIntentUri: Uri = _getOpenIntentUri(ol) ?: return

            val openIntent = Intent(context, OpenIntentDispatcherActivity::class.java)

            // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
            // SINGLE_TOP reuses an existing dispatcher instance instead of stacking a new one.
            val flag = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            openIntent.addFlags(flag)
            openIntent.putExtra("msgID", msgID)
            openIntent.data = openIntentUri
            context.startActivity(openIntent)
        } catch (e: Exception) {
        }
    }
}
