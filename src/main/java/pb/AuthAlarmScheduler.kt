/*
 * Schedules one wake-up alarm 30 minutes from now that broadcasts "b.action.auth.token.update" to
 * TokenUpdateAlarmReceiver.
 */
package pb

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.eltarix.kshop.receiver.TokenUpdateAlarmReceiver

/** The login token's renewal alarm to TokenUpdateAlarmReceiver, half an hour on. */
object AuthAlarmScheduler {
    fun setAlarm(context: Context) {
        val intent = Intent("b.action.auth.token.update").setClass(context, TokenUpdateAlarmReceiver::class.java)
        // The same action, receiver and request code 0 give an equal PendingIntent each time, so
        // each call replaces the pending alarm rather than adding another.
        context.getSystemService(AlarmManager::class.java).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    }
}
