package E4

import androidx.fragment.app.Fragment
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse.BrdInfo
import com.eltarix.kshop.ui.mobilelive.fragment.LiveVodControlFragment
import com.eltarix.kshop.ui.mobilelive.MobileLiveActivity
import common.ForegroundPlayer

/** A VOD's page: ForegroundPlayer plays it from the given position while the page is the current one. */
class VodFragment : LivePageFragment(), LiveVodControlFragment.ChatListener {
    private var broadcastInfo: BrdInfo? = null
    private var currentPosition = 0L
    private var pos = 0

    override val info get() = broadcastInfo

    override fun firstPage(): Fragment = LiveVodControlFragment.new().also {
        it.productExist = !info?.prdList.isNullOrEmpty()
        it.listener = this
    }

    override fun onResume() {
        super.onResume()
        val info = info ?: return
        if ((activity as? MobileLiveActivity)?.isCurrentPosition(pos) == false) return
        playerView.player = ForegroundPlayer.getInstance().play(info.vodPlaybackUrl ?: info.playbackUrl, currentPosition)
    }

    override fun onPause() {
        super.onPause()
        currentPosition = ForegroundPlayer.getInstance().player?.currentPosition ?: currentPosition
    }

    fun setCurrentPosition(position: Long) {
        currentPosition = position
    }

    /** The page's index in the broadcast list: it plays only as the pager's current page. */
    fun setPos(position: Int) {
        pos = position
    }

    fun setBroadcastInfo(info: BrdInfo) {
        broadcastInfo = info
    }
}
