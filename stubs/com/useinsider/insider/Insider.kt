// Stand-in for the Insider SDK, which no registry here serves: init, push token, current user and an in-memory message centre.
package com.useinsider.insider

import android.app.Application
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Insider private constructor() {

    var partnerName: String? = null
        private set
    var pushToken: String? = null
        private set

    private val currentUser = InsiderUser()

    /** Pushes handed over by the app, oldest first, each with the time it was received. */
    private val messages = ArrayList<Pair<Long, JSONObject>>()

    fun init(application: Application, partnerName: String) {
        this.partnerName = partnerName
    }

    fun setPushToken(token: String) {
        pushToken = token
    }

    fun getCurrentUser(): InsiderUser = currentUser

    /** Events tagged so far, in order. */
    val events = ArrayList<String>()

    fun tagEvent(name: String) = InsiderEvent(name)

    inner class InsiderEvent(private val name: String) {
        fun build() {
            events += name
        }
    }

    /**
     * Keeps the push in the message centre: its data entries as sent, the "ins_dl_" entries grouped
     * under "deep_links", and "created_at" set to the send time (or now when the message has none).
     */
    fun handleFCMNotification(context: Context, message: RemoteMessage) {
        val time = if (message.sentTime > 0) message.sentTime else System.currentTimeMillis()
        val entry = JSONObject()
        val deepLinks = JSONObject()
        for ((key, value) in message.data) {
            if (key.startsWith("ins_dl_")) deepLinks.put(key, value) else entry.put(key, value)
        }
        entry.put("deep_links", deepLinks)
        entry.put("created_at", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date(time)))
        synchronized(messages) {
            messages.add(time to entry)
        }
    }

    /** Hands the callback the kept pushes received from startDate (if any) to endDate, newest first, at most limit. */
    fun getMessageCenterData(limit: Int, startDate: Date?, endDate: Date, callback: MessageCenterCallback) {
        val result = JSONArray()
        synchronized(messages) {
            // Reversed first, so pushes of the same time also come newest first.
            messages.asReversed()
                .filter { (time, _) -> (startDate == null || time >= startDate.time) && time <= endDate.time }
                .sortedByDescending { it.first }
                .take(limit)
                .forEach { result.put(it.second) }
        }
        callback.onMessages(result)
    }

    companion object {
        val Instance = Insider()
    }
}
