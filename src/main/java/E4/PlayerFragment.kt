package E4

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.eltarix.kshop.model.livemobile.message.EventMessage
import com.eltarix.kshop.model.livemobile.message.NoticeData
import com.eltarix.kshop.model.livemobile.message.QuizData
import com.eltarix.kshop.ui.mobilelive.dialog.LiveQuizDialog
import com.eltarix.kshop.ui.mobilelive.fragment.LiveChatFragment
import com.eltarix.kshop.ui.mobilelive.listener.EventCallback
import com.eltarix.kshop.ui.mobilelive.listener.PlayerCallback
import common.ForegroundPlayer
import extensions.load
import logging.Logger

/**
 * The live broadcast's page: ForegroundPlayer plays it and joins its chat while the page is the
 * pager's current one; the chat shows under the player; quizzes, notices and events come over it.
 */
class PlayerFragment : LivePageFragment(), LiveChatFragment.ChatListener, LiveQuizDialog.QuizListener,
    PlayerCallback, EventCallback {
    private var started = false

    override val info get() = ForegroundPlayer.getInstance().broadcastInfo

    override fun firstPage(): Fragment = LiveChatFragment.new().also { it.listener = this }

    override fun onResume() {
        super.onResume()
        successProcess()
    }

    /** Plays the live and joins its chat, once until the watch starts over ([initWatchTime]). */
    fun successProcess() {
        val info = info ?: return
        if (started || view == null) return
        started = true
        ForegroundPlayer.getInstance().startLive(info, this, this)
        playerView.player = ForegroundPlayer.getInstance().player
    }

    /** The page was left for a VOD: coming back starts the live over. */
    fun initWatchTime() {
        started = false
    }

    override fun onPlayBegin() = showThumbnail(false)

    override fun onBroadcastEnd() = showThumbnail(true)

    override fun onPlayError() = showThumbnail(true)

    override fun onBroadcastStart() {
        started = false
        successProcess()
    }

    override fun onPlayEvent(event: Int) = Logger.d("PlayerFragment onPlayEvent $event")

    override fun onSystemMessage(message: String) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    override fun onNoticeMessage(noticeAction: NoticeData) {
        if (view == null) return
        notice.text = noticeAction.message
        notice.visibility = if (noticeAction.message.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onQuizMessage(quiz: QuizData) {
        LiveQuizDialog.new(quiz, this).apply {
            setListener { id, isCorrect, answer, savingTp ->
                ForegroundPlayer.getInstance().sendQuizAnswer(id, isCorrect, answer, savingTp)
            }
        }.show(childFragmentManager, LiveQuizDialog.TAG)
    }

    override fun onEventMessage(eventItem: EventMessage) = showEventDialog(eventItem.imgUrl)

    /** The event's (or the quiz prize's) image in a popup. */
    override fun showEventDialog(prizeImgUrl: String) {
        val context = context ?: return
        Dialog(context).apply {
            setContentView(ImageView(context).apply {
                load(prizeImgUrl)
                setOnClickListener { dismiss() }
            })
        }.show()
    }
}
