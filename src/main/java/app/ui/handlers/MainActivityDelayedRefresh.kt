package app.ui.handlers

import logging.AppLogHolder
import com.eltarix.kshop.MainActivity
import kotlinx.coroutines.delay

/**
 * splashTimeoutMs 만큼 대기한 뒤 releasePlayer / hideSplash 를 호출하는 Coroutine
 */
class MainActivityDelayedRefresh(private val activity: MainActivity) {
    suspend fun refresh() {
        // The delay is cancellable, so cancelling before the timeout skips releasePlayer and
        // hideSplash.
        delay(activity.splashTimeoutMs)
        AppLogHolder.logVerbose(*arrayOf())
        activity.releasePlayer()
        activity.hideSplash(false)
    }
}
