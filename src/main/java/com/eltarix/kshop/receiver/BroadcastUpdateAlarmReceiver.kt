/*
 * Reacts to live-broadcast alarm intents. The start and stop actions re-arm the scheduler and
 * forward the same action, with the original extras, to in-process listeners through
 * LocalBroadcastManager. The update action re-arms the alarm and starts a status request held in
 * disposable. Other actions are ignored.
 */
package com.eltarix.kshop.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import hc.LiveBroadcastRepository
import logging.Logger
import pb.LiveBroadcastAlarmScheduler
import io.reactivex.disposables.Disposable

class BroadcastUpdateAlarmReceiver : BroadcastReceiver() {
    var disposable: Disposable? = null

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.i("key-jh## BroadcastUpdateAlarmReceiver:onReceive ${intent?.action}")
        intent?.run {
            when (action) {
                "b.action.live.broadcast.mlstart", "b.action.live.broadcast.mlstop" -> {
                    LiveBroadcastAlarmScheduler.setAlarmTo(context)
                    // Inside apply, this is the new intent, so this@run reaches the received one;
                    // a null extras bundle forwards the action alone.
                    val localIntent = Intent(action).apply { this@run.extras?.let { putExtras(it) } }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)
                }
                "b.action.live.broadcast.update" -> {
                    LiveBroadcastAlarmScheduler.setAlarm(context)
                    disposable?.dispose()
                    disposable = LiveBroadcastRepository.getInstance().getLiveBroadcastStatus()
                }
            }
        }
    }
}
