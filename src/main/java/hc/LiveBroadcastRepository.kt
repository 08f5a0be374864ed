package hc

import com.eltarix.kshop.core.DisplayApi
import com.eltarix.kshop.model.livemobile.response.GetLiveBroadcastStatusResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger

/** The live broadcasts' status from the server (today's schedule), as last fetched. */
class LiveBroadcastRepository {
    var status: GetLiveBroadcastStatusResponse? = null
        private set

    /** Fetches the status and keeps it; [onResult] gets it, or null when the server could not be asked. */
    fun getLiveBroadcastStatus(onResult: (GetLiveBroadcastStatusResponse?) -> Unit = {}): Disposable =
        DisplayApi.rx.getLiveBroadcastStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status = it; onResult(it) }, { Logger.e("LiveBroadcastRepository:getLiveBroadcastStatus", it); onResult(null) })

    /** Today's broadcasts, as last fetched. */
    val todayBroadcasts: List<GetLiveBroadcastStatusResponse.TodayBrdList>
        get() = status?.data?.todayBrdList?.filterNotNull().orEmpty()

    /** Whether one of today's broadcasts is on air now (begin and end in ms). */
    fun broadcastingNow(now: Long = System.currentTimeMillis()) =
        todayBroadcasts.any { (it.brdBgnDtm ?: Long.MAX_VALUE) <= now && now < (it.brdClDtm ?: 0L) }

    companion object {
        private val instance = LiveBroadcastRepository()

        @JvmStatic
        fun getInstance() = instance
    }
}
