package pb

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.eltarix.kshop.receiver.BroadcastUpdateAlarmReceiver
import hc.LiveBroadcastRepository

/**
 * The live broadcasts' alarms, each to BroadcastUpdateAlarmReceiver: the status is asked for again
 * every 15 minutes ("update"), and "mlstart" / "mlstop" (with the schedule id) go off when the next of
 * today's broadcasts begins and ends, as the last status has them.
 */
object LiveBroadcastAlarmScheduler {
    private fun set(context: Context, action: String, at: Long, brdSchdId: String? = null) {
        val intent = Intent(action).setClass(context, BroadcastUpdateAlarmReceiver::class.java)
            .putExtra("b.extra.live.broadcast.brdSchdId", brdSchdId)
        context.getSystemService(AlarmManager::class.java).set(AlarmManager.RTC_WAKEUP, at,
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    }

    /** The next update, and the next start and end. */
    fun setAlarm(context: Context) {
        set(context, "b.action.live.broadcast.update", System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES)
        setAlarmTo(context)
    }

    /** The next start and the next end of today's broadcasts, if any are still to come. */
    fun setAlarmTo(context: Context) {
        val now = System.currentTimeMillis()
        val broadcasts = LiveBroadcastRepository.getInstance().todayBroadcasts
        broadcasts.filter { (it.brdBgnDtm ?: 0L) > now }.minByOrNull { it.brdBgnDtm!! }
            ?.let { set(context, "b.action.live.broadcast.mlstart", it.brdBgnDtm!!, it.brdSchdId) }
        broadcasts.filter { (it.brdClDtm ?: 0L) > now }.minByOrNull { it.brdClDtm!! }
            ?.let { set(context, "b.action.live.broadcast.mlstop", it.brdClDtm!!, it.brdSchdId) }
    }
}
