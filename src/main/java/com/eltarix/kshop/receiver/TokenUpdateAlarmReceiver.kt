/*
 * On the auth token update action, re-arms the auth alarm when a context is given and starts an
 * auth info refresh, first disposing any refresh this receiver instance still holds; other actions
 * are ignored.
 */
package com.eltarix.kshop.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.Logger
import pb.AuthAlarmScheduler
import pb.AuthInfoUpdater
import io.reactivex.disposables.Disposable

class TokenUpdateAlarmReceiver : BroadcastReceiver() {
    var disposable: Disposable? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.i("TokenUpdateAlarmReceiver:onReceive ${intent?.action}")
        intent?.run {
            when (action) {
                "b.action.auth.token.update" -> {
                    context?.run {
                        AuthAlarmScheduler.setAlarm(this)
                    }
                    disposable?.dispose()
                    disposable = AuthInfoUpdater.updateAuthInfo(false)
                }
            }
        }
    }
}
