/*
 * Drives live broadcast playback and its chat as one shared instance. The list and detail requests
 * fill broadcastInfo and cmmUrl. startLive() plays the stream on a single ExoPlayer built on first
 * use, then gets a signature from the server, logs in to the IM and joins the broadcast's chat
 * group. The listener registered in init() parses each incoming custom element as JSON and routes
 * it to the message callback, the event callback or BroadcastEventHub. Server calls go through
 * request(), which works on the IO scheduler, answers on the main thread and keeps each
 * subscription in one CompositeDisposable. finishPlayer() clears that container along with the
 * player, the group and the callbacks.
 */
package common

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.core.DeviceIdProvider
import com.eltarix.kshop.core.DisplayApi
import com.eltarix.kshop.model.livemobile.message.AdminMessage
import com.eltarix.kshop.model.livemobile.message.InfoMessage
import com.eltarix.kshop.model.livemobile.message.MessageElem
import com.eltarix.kshop.model.livemobile.message.UserMessage
import com.eltarix.kshop.model.livemobile.response.CommonResponse
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse.BrdInfo
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse.CmmUrl
import com.eltarix.kshop.model.livemobile.response.GetLiveBroadcastStatusResponse
import com.eltarix.kshop.ui.mobilelive.fragment.LiveChatFragment
import com.eltarix.kshop.ui.mobilelive.listener.CommonCallback
import com.eltarix.kshop.ui.mobilelive.listener.EventCallback
import com.eltarix.kshop.ui.mobilelive.listener.LiveCallback
import com.eltarix.kshop.ui.mobilelive.listener.MessageCallback
import com.eltarix.kshop.ui.mobilelive.listener.PlayerCallback
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo
import hc.LiveBroadcastRepository
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger
import pb.LiveBroadcastAlarmScheduler
import retrofit2.HttpException

/**
 * The mobile live broadcasts' player and their link to the server and the chat: it loads the
 * broadcasts, plays the live one (media3, one player, which the live screen's pages and the
 * floating window show), joins its chat group (Tencent IM) and hands the chat's messages and the
 * broadcast's events to the screens. A failed live request goes to [liveCallback] with the server's
 * result code (-1, or the HTTP status, when no answer came).
 */
class ForegroundPlayer {
    /**
     * Set by init(); until then play() returns null and nothing plays.
     */
    private var context: Context? = null
    private val gson = Gson()
    /**
     * Every request() subscription is added here, so finishPlayer() can cancel the pending ones.
     * clear(), unlike dispose(), leaves the container usable for later requests.
     */
    private val disposables = CompositeDisposable()

    var player: ExoPlayer? = null
        private set
    /**
     * The URL last given to play(). Comparing against it lets a repeated play() of the same stream
     * resume without preparing or seeking again.
     */
    private var playingUrl: String? = null
    val isPlaying: Boolean get() = player?.isPlaying == true
    var isBackground = false
        private set

    /** The live broadcast being played; null before a list is loaded and after the player finishes. */
    var broadcastInfo: BrdInfo? = null
        private set
    var cmmUrl: CmmUrl? = null
        private set
    val productList get() = broadcastInfo?.prdList

    var liveCallback: LiveCallback? = null
    private var messageCallback: MessageCallback? = null
    private var eventCallback: EventCallback? = null
    private var playerCallback: PlayerCallback? = null
    /**
     * Set only in joinGroup's success callback. Until then, sending, history and self info fail
     * with code 10007 without calling the IM.
     */
    private var joinedGroup: String? = null

    /**
     * Read from preferences on each use, so a login between calls is picked up.
     */
    private val cstId get() = AppPreferences.getInstance().cstId

    private val messageListener = TIMMessageListener { messages ->
        messages.forEach { dispatch(it, false) }
        false
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Every state change is passed on raw; READY and ENDED also trigger their own
            // callbacks.
            playerCallback?.onPlayEvent(playbackState)
            when (playbackState) {
                Player.STATE_READY -> playerCallback?.onPlayBegin()
                Player.STATE_ENDED -> playerCallback?.onBroadcastEnd()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Logger.w("ForegroundPlayer onPlayerError", error)
            playerCallback?.onPlayError()
        }
    }

    fun init(context: Context) {
        this.context = context.applicationContext
        // Removing before adding keeps a repeated init() from registering the listener twice,
        // which would deliver each message twice.
        TIMManager.getInstance().removeMessageListener(messageListener)
        TIMManager.getInstance().addMessageListener(messageListener)
    }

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

    fun removeLiveCallback(callback: LiveCallback) {
        if (liveCallback === callback) liveCallback = null
    }

    fun setMessageCallback(callback: MessageCallback) {
        messageCallback = callback
    }

    fun removeMessageCallback(callback: MessageCallback) {
        if (messageCallback === callback) messageCallback = null
    }

    /** The broadcasts of the day and the live one among them (the last that is no VOD). */
    fun getBroadcastMainList(callback: LiveCallback) = request(DisplayApi.rx.getBroadcastMainList(), callback) {
        cmmUrl = it.data?.cmmUrl
        // Picks the last entry whose type is not "VD". For types [X, Y, VD] it picks Y; if every
        // entry is "VD", or there is no list, broadcastInfo becomes null.
        broadcastInfo = it.data?.brdList?.lastOrNull { brd -> brd.brdTrnsType != "VD" }
    }

    fun getBroadcastDetailInfo(scheduleId: String, callback: LiveCallback) =
        request(DisplayApi.rx.getBroadcastDetailInfo(scheduleId), callback) {
            cmmUrl = it.data.cmmUrl
            broadcastInfo = it.data.brdInfo
        }

    /** Plays [url] from [position] ms; the player goes on if it already plays it. */
    fun play(url: String?, position: Long = 0): ExoPlayer? {
        val context = context ?: return null
        // The listener is attached only when the player is built, so reusing the player never adds
        // it twice.
        val player = player ?: ExoPlayer.Builder(context).build().also {
            it.addListener(playerListener)
            player = it
        }
        // Only a new URL replaces the media item, prepares and seeks. For the same URL, position
        // is ignored and playback resumes where it was.
        if (url != playingUrl) {
            playingUrl = url
            player.setMediaItem(MediaItem.fromUri(url ?: ""))
            player.prepare()
            player.seekTo(position)
        }
        player.play()
        return player
    }

    /** Plays the live [info] and joins its chat; the callbacks hear of the playback and the broadcast's events. */
    fun startLive(info: BrdInfo, playerCallback: PlayerCallback, eventCallback: EventCallback) {
        broadcastInfo = info
        this.playerCallback = playerCallback
        this.eventCallback = eventCallback
        // The HLS URL is preferred, with playbackUrl as the fallback.
        play(info.hlsPlayUrl ?: info.playbackUrl)
        val groupId = info.chatGroupId ?: return
        // The same group is not joined twice. A different group is quit first and joinedGroup
        // cleared, so chat calls fail until the new join succeeds.
        if (joinedGroup == groupId) return
        joinedGroup?.let { TIMManager.getInstance().quitGroup(it, null) }
        joinedGroup = null
        // With an empty cstId the chat user is "guest-" plus the device UUID, while the server
        // request still carries the empty cstId.
        val user = cstId.ifEmpty { "guest-${DeviceIdProvider.UUID}" }
        // The IM login needs the server's signature, and the group is joined only after login
        // succeeds. A failed signature request reaches liveCallback; IM failures are only logged.
        request(DisplayApi.live.getUserSigKey(cstId, user, info.brdSchdId), liveCallback) { sign ->
            val im = TIMManager.getInstance()
            im.login(user, sign.data.userSigKey, object : TIMCallBack {
                override fun onSuccess() = im.joinGroup(groupId, object : TIMCallBack {
                    override fun onSuccess() {
                        joinedGroup = groupId
                        // An empty InfoMessage tells the chat of the join, and the hub event tells
                        // the other screens.
                        messageCallback?.onSuccess(InfoMessage(""))
                        BroadcastEventHub.getInstance().updateValue("group_join_success")
                    }

                    override fun onError(code: Int, desc: String?) = Logger.w("joinGroup $code $desc")
                })

                override fun onError(code: Int, desc: String?) = Logger.w("IM login $code $desc")
            })
        }
    }

    fun sendUserMessage(nickName: String, message: String, image: String) {
        val groupId = joinedGroup ?: return run { messageCallback?.onSendError(10007, "not in the chat") }
        val elem = MessageElem("USER", nickName, message, image)
        // The element is MessageElem's JSON as UTF-8 bytes, the same form dispatch() decodes with
        // String(elem.data).
        val timMessage = TIMMessage().apply { addElement(TIMCustomElem(gson.toJson(elem).toByteArray())) }
        TIMManager.getInstance().sendGroupMessage(groupId, timMessage, object : TIMValueCallBack<TIMMessage> {
            override fun onSuccess(data: TIMMessage?) {
                // The message is echoed from the local values, and only after the IM accepts it.
                messageCallback?.onSuccess(UserMessage(nickName, message, image))
            }

            override fun onError(code: Int, desc: String?) {
                messageCallback?.onSendError(code, desc)
            }
        })
    }

    /** The chat's last messages, handed to the chat as they came. */
    fun getPrevMessage(callback: CommonCallback) {
        val groupId = joinedGroup ?: return callback.onError(10007, "not in the chat")
        // Fetches the last 20 messages. Each goes through dispatch() with history true, so only
        // chat lines and admin or freeze notices are replayed, not events.
        TIMManager.getInstance().getGroupMessages(groupId, 20, object : TIMValueCallBack<MutableList<TIMMessage>> {
            override fun onSuccess(data: MutableList<TIMMessage>?) {
                data?.forEach { dispatch(it, true) }
                callback.onSuccess()
            }

            override fun onError(code: Int, desc: String?) = callback.onError(code, desc ?: "")
        })
    }

    fun getGroupInfo(callback: TIMValueCallBack<MutableList<TIMGroupDetailInfoResult>>) =
        TIMManager.getInstance().getGroupInfo(listOfNotNull(broadcastInfo?.chatGroupId), callback)

    fun getSelfInfo(callback: TIMValueCallBack<TIMGroupSelfInfo>) {
        val groupId = joinedGroup ?: return callback.onError(10007, "not in the chat")
        TIMManager.getInstance().getSelfInfo(groupId, callback)
    }

    fun sendLikeAction() {
        val info = broadcastInfo ?: return
        // The count is written into the current BrdInfo object itself, so any screen holding that
        // object sees it.
        request(DisplayApi.live.sendLikeAction(info.brdSchdId, cstId), liveCallback) { info.likeCount = it.data.likeCount }
    }

    fun sendShareCertify(shareType: String, callback: CommonCallback) {
        val info = broadcastInfo ?: return
        // live() adapts the CommonCallback, so success and failure reach it as onSuccess and
        // onError(code, msg).
        request(DisplayApi.live.sendShareCertify(info.brdSchdId, cstId, shareType), live(callback))
    }

    fun setNickName(nickName: String, callback: CommonCallback) {
        val info = broadcastInfo ?: return
        request(DisplayApi.live.setNickName(info.brdSchdId, cstId, nickName), live(callback)) {
            // The nickname is stored locally only after the server accepts it.
            AppPreferences.getInstance().chatNickName = nickName
        }
    }

    fun sendQuizAnswer(quizId: String, quizAnswerYn: String, quizAnswer: String, savingTp: String) {
        val info = broadcastInfo ?: return
        // With a null callback, a rejected answer goes unreported, and an error is only logged.
        request(DisplayApi.live.sendQuizAnswer(info.brdSchdId, quizId, cstId, quizAnswerYn, quizAnswer, savingTp), null)
    }

    /** Stops the player, leaves the chat and forgets the broadcast. */
    fun finishPlayer() {
        // Clearing first disposes pending requests, so their success blocks cannot refill
        // broadcastInfo or cmmUrl after the reset below.
        disposables.clear()
        joinedGroup?.let { TIMManager.getInstance().quitGroup(it, null) }
        joinedGroup = null
        // After release, the next play() builds a new player.
        player?.release()
        player = null
        playingUrl = null
        broadcastInfo = null
        cmmUrl = null
        playerCallback = null
        eventCallback = null
    }

    /** Hands a chat message on by its type; one from the history hands on only the chat's lines. */
    private fun dispatch(message: TIMMessage, history: Boolean) {
        for (i in 0 until message.elementCount) {
            // Elements that are not custom, or whose JSON fails to parse, are skipped one by one,
            // so the rest of the message is still handled.
            val elem = message.getElement(i) as? TIMCustomElem ?: continue
            val data = try {
                gson.fromJson(String(elem.data), MessageElem::class.java)
            } catch (e: JsonParseException) {
                null
            } ?: continue
            // For example, "FREEZE_ON" reaches the chat as an admin message even from history,
            // while "MUTE_ON" is handled only when live, through event().
            when (data.type) {
                "USER" -> messageCallback?.onUserMessage(UserMessage(data.nickName ?: "", data.message ?: "", data.image ?: ""))
                "ADMIN", "FREEZE_ON", "FREEZE_OFF" -> messageCallback?.onAdminMessage(AdminMessage(data.type, data.message ?: ""))
                else -> if (!history) event(data)
            }
        }
    }

    private fun event(data: MessageElem) {
        when (data.type) {
            "MUTE_ON", "MUTE_OFF" -> BroadcastEventHub.getInstance().updateValue(data.type)
            "LIKE" -> BroadcastEventHub.getInstance().updateValue(LiveChatFragment.SHOW_LIKE_ANIMATION)
            "NOTICE" -> data.notice?.let { eventCallback?.onNoticeMessage(it) }
            "QUIZ" -> data.quiz?.let { eventCallback?.onQuizMessage(it) }
            "EVENT" -> data.event?.let { eventCallback?.onEventMessage(it) }
            "SYSTEM" -> eventCallback?.onSystemMessage(data.message ?: "")
            "MLSTART", "MLSTOP" -> {
                // Both start and stop fetch the broadcast's info again; only start also tells the
                // player callback. The return below leaves event() only when no broadcast is set.
                if (data.type == "MLSTART") playerCallback?.onBroadcastStart()
                val info = broadcastInfo ?: return
                request(DisplayApi.live.getBroadcastInfo(info.brdSchdId), liveCallback) {
                    // The new status is written into the current BrdInfo, and the whole answer is
                    // posted to the hub.
                    info.brdStatus = it.data.brdStatus
                    BroadcastEventHub.getInstance().updateValue(it.data)
                }
            }
        }
    }

    private fun live(callback: CommonCallback) = object : LiveCallback {
        override fun onSuccess(data: Any) = callback.onSuccess()
        override fun onFailed(code: Int, msg: String) = callback.onError(code, msg)
    }

    /** Sends [single]; a success (result code 200) runs [onSuccess] before [callback] hears of it. */
    private fun <T : CommonResponse> request(single: Single<T>, callback: LiveCallback?, onSuccess: (T) -> Unit = {}) {
        // Work runs on the IO scheduler and results arrive on the main thread, so callbacks may
        // touch views.
        disposables.add(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it.isSuccess()) {
                onSuccess(it)
                callback?.onSuccess(it)
            } else {
                // A non-numeric result code becomes -1: "404" gives 404, and "E01" gives -1.
                callback?.onFailed(it.resultCode.toIntOrNull() ?: -1, (it.resultMessage as String?) ?: "")
            }
        }, {
            Logger.w("ForegroundPlayer request failed", it)
            // An HTTP error reports its status, e.g. 503. Any other error, such as a network
            // failure, reports -1.
            callback?.onFailed((it as? HttpException)?.code() ?: -1, it.message ?: "")
        }))
    }

    companion object {
        @JvmField
        val instance = ForegroundPlayer()

        /** Whether the page under the live screen should load again when it shows. */
        private var refreshWebView = false

        fun getInstance() = instance

        /**
         * A process-wide flag that is only stored here; callers set and clear it.
         */
        fun isRefreshWebView() = refreshWebView

        fun setRefreshWebView(refresh: Boolean) {
            refreshWebView = refresh
        }
    }
}
