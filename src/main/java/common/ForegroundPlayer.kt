package common

import android.content.Context
import com.eltarix.kshop.model.livemobile.response.GetLiveBroadcastStatusResponse
import hc.LiveBroadcastRepository
import io.reactivex.disposables.Disposable
import pb.LiveBroadcastAlarmScheduler

/** The live player on the screen: whether it plays, and its move to and from the background. */
class ForegroundPlayer {
    var isPlaying = false
        private set
    var isBackground = false
        private set

    fun switchBackground() {
        isBackground = true
    }

    fun switchForeground() {
        isBackground = false
    }

    /** The live broadcasts' status from the server; [onResult] gets it, or null. */
    fun getLiveBroadcastStatus(onResult: (GetLiveBroadcastStatusResponse?) -> Unit): Disposable =
        LiveBroadcastRepository.getInstance().getLiveBroadcastStatus(onResult)

    fun broadcastingNow() = LiveBroadcastRepository.getInstance().broadcastingNow()

    /** The live broadcasts' alarms: the next status update, start and end. */
    fun setAlarm(context: Context) = LiveBroadcastAlarmScheduler.setAlarm(context)

    companion object {
        @JvmField
        val instance = ForegroundPlayer()

        fun getInstance() = instance
    }
}
