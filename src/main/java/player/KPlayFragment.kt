/*
 * Asks for the programme's stream address once the view exists, then plays it from the saved
 * position. onFront starts play and stamps the clock; onPause adds the elapsed time to the watched
 * total and sends the position and that total. loaded and playing make sure a pause before play,
 * or a second pause in a row, sends nothing.
 */
package player

import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import androidx.fragment.app.Fragment
import com.eltarix.kshop.core.DisplayApi
import com.eltarix.kshop.model.network.kshop_api.VodUrlData
import com.eltarix.kshop.ui.component.VideoFullView
import com.eltarix.kshop.ui.video.KPlayActivity
import fragment.OnFrontFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger

/**
 * The OTT player: the programme [KPlayActivity.EXTRA_SALESCD] for the customer
 * [KPlayActivity.EXTRA_CSTID], from where the server says they stopped (seconds); where they are
 * and how long they watched go back to the server when it leaves the screen.
 */
class KPlayFragment : Fragment(), OnFrontFragment {
    private var videoView: VideoFullView? = null
    private var vodDisposable: Disposable? = null
    /**
     * Becomes true only once a stream address has arrived, so onFront does nothing before then.
     */
    private var loaded = false
    private var playing = false
    private var playStart = 0L
    /**
     * Play time summed over every start and pause pair. For example, pauses after 90 000 ms and
     * then after another 30 000 ms send watchtime 90 and then 120.
     */
    private var watchedMs = 0L

    private val salescd get() = arguments?.getString(KPlayActivity.EXTRA_SALESCD) ?: ""
    private val cstid get() = arguments?.getString(KPlayActivity.EXTRA_CSTID) ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VideoFullView(requireContext()).also { view ->
            view.setMediaController(MediaController(requireContext()).apply { setAnchorView(view) })
            videoView = view
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vodDisposable = DisplayApi.rx.vodurl(salescd = salescd, cstid = cstid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ play(it.vodUrlData) }, { Logger.e("KPlayFragment:vodurl", it) })
    }

    private fun play(data: VodUrlData?) {
        // A reply without a URL plays nothing, and loaded stays false.
        val url = data?.vodUrl ?: return
        videoView?.apply {
            setVideoURI(Uri.parse(url))
            // savedTime is in seconds while seekTo takes milliseconds, so 125 s seeks to 125 000
            // ms.
            seekTo(((data.savedTime ?: 0L) * 1000).toInt())
        }
        loaded = true
        onFront()
    }

    override fun onFront() {
        val view = videoView?.takeIf { loaded } ?: return
        view.start()
        playing = true
        playStart = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        super.onPause()
        val view = videoView ?: return
        if (!playing) return
        playing = false
        view.pause()
        watchedMs += SystemClock.elapsedRealtime() - playStart
        // currentPosition is in milliseconds and is sent in whole seconds. The request is not
        // awaited, and its errors are only logged.
        DisplayApi.rx.timesave(salescd = salescd, cstid = cstid, savetime = view.currentPosition / 1000, watchtime = (watchedMs / 1000).toInt())
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Logger.e("KPlayFragment:timesave", it) })
    }

    override fun onDestroyView() {
        // Disposing stops a late vodurl reply from calling play after the view is gone.
        vodDisposable?.dispose()
        videoView = null
        super.onDestroyView()
    }
}
