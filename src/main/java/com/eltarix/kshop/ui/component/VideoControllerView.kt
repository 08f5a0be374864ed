/*
 * An overlay playback control bar that attaches itself to an anchor ViewGroup, shows the playback
 * position, times and buttons, and forwards user actions to a MediaPlayerControl. setAnchorView
 * inflates the control layout into this view and wires its buttons, and setIsLive then adjusts
 * behaviour by media type ("live", "stream", "mobilelive"). show adds this view along the anchor's
 * bottom edge and starts a Handler loop that refreshes the seek bar about once a second while
 * playing, and it also schedules a fade-out. hide fades the bar out and detaches it after 500 ms.
 * Seek bar progress uses a fixed 0–1000 scale that is mapped onto the player's duration.
 */
package com.eltarix.kshop.ui.component

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.eltarix.kshop.R
import java.lang.ref.WeakReference
import java.util.Formatter
import java.util.Locale

/**
 * Both constructors keep the context for inflating the layout later; only the AttributeSet
 * constructor sets initialized.
 */
class VideoControllerView : FrameLayout {
    /**
     * Callbacks the controller invokes on the hosting player. Positions and durations are treated
     * as milliseconds because formatTime divides them by 1000. getBufferPercentage is read as
     * 0–100 because it is scaled by 10 onto the 1000-step seek bar.
     */
    interface MediaPlayerControl {
        fun goOrder()
        fun goTvList()
        fun pause()
        fun getDuration(): Int
        fun getCurrentPosition(): Int
        fun seekTo(pos: Int)
        fun isPlaying(): Boolean
        fun getBufferPercentage(): Int
        fun start()
        fun restart()
        fun close()
        fun goMiniMize()
        fun share()

        /**
         * Called with the clicked view's id for the three social share buttons; this class never
         * calls the no-argument share.
         */
        fun share(id: Int)
    }

    /**
     * Stays null until setMediaPlayer. updateProgress, togglePlayPause, key dispatch and the
     * handler all return early while it is null.
     */
    private var mediaPlayer: MediaPlayerControl? = null
    /**
     * The parent that show adds this view to and that detachView removes it from; only
     * setAnchorView sets it, and show and hide do nothing to placement while it is null.
     */
    private var anchorView: ViewGroup? = null
    private var seekBar: SeekBar? = null
    private var totalTimeView: TextView? = null
    private var currentTimeView: TextView? = null
    private lateinit var shareButton: ImageButton
    private lateinit var orderFullButton: ImageButton
    private lateinit var tvListButton: ImageButton
    /**
     * True from a successful addView in show until the next hide; the handler stops rescheduling
     * seek updates once it is false.
     */
    private var showing = false
    /**
     * Set while the user's finger is on the seek bar, so updateProgress does not overwrite the
     * thumb and the refresh loop stays paused.
     */
    private var dragging = false
    /**
     * Starts false. toggleButtons makes the three share buttons visible when it is false and then
     * flips it, so true means those buttons are currently shown.
     */
    private var buttonsHidden = false
    /**
     * Holds the string passed to setIsLive. It is compared against "live" and "stream" to choose
     * labels and to pick restart over start.
     */
    private var mediaType: String? = null
    /**
     * Elapsed-realtime milliseconds of the last accepted tap on the controller background;
     * onRootClick uses it to drop taps that come within 1000 ms.
     */
    private var lastClickTime: Long = 0 // 마지막 클릭 시간
    /**
     * initViews replaces this with the builder that formatter writes into. formatTime clears it
     * before each call, because otherwise Formatter would append to the previous result.
     */
    private var formatBuilder: StringBuilder = java.lang.StringBuilder()
    private var formatter: Formatter = Formatter()
    /**
     * Bound to the looper of the thread that constructs the view; it drives the fade-out and the
     * periodic seek-bar refresh.
     */
    private val handler: ControlHandler = ControlHandler(this)
    /**
     * hide posts this 500 ms after the fade-out starts and show cancels it, so a quick re-show
     * keeps the view attached.
     */
    private val detachRunnable = Runnable { detachView() }

    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            onControlClick(view)
        }
    }

    private val seekListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mediaPlayer == null) {
                    return
                }
                // Programmatic progress updates from updateProgress also fire this listener, and
                // they must not seek the player back.
                if (!fromUser) {
                    return
                }

                // The seek bar runs 0–1000, so progress 250 of a 200000 ms duration seeks to 50000
                // ms. Multiplying as Long keeps duration*1000 from overflowing Int for durations
                // over about 35 minutes.
                val newPosition = (mediaPlayer!!.getDuration().toLong() * progress / 1000L).toInt()
                mediaPlayer!!.seekTo(newPosition)
                if (currentTimeView != null) {
                    // Live media shows a fixed label instead of a time.
                    if (mediaType == "live") {
                        currentTimeView!!.text = "생방송"
                    } else {
                        currentTimeView!!.text = formatTime(newPosition)
                    }
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                // Keeps the controller up for an hour during a drag so the fade-out cannot hide it
                // mid-drag. The refresh is stopped so it does not move the thumb.
                show(3600000)
                dragging = true
                handler.removeMessages(MSG_UPDATE_SEEK)
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                // dragging is cleared first because updateProgress returns early while it is set.
                // The normal 3000 ms timeout and the refresh loop are then restored.
                dragging = false
                updateProgress()
                updatePausePlay()
                show(DEFAULT_TIMEOUT.toInt())

                handler.sendEmptyMessage(MSG_UPDATE_SEEK)
            }
        }

    private var controllerView: View? = null
    private var context: Context? = null
    private var initialized = false

    constructor(context: Context) : super(context) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context

        initialized = true
    }

    private fun resetState() {}

    /**
     * Pauses if the player is playing. Otherwise "stream" media is restarted rather than resumed,
     * and a polling thread updates the icon once playback actually begins. The refresh loop starts
     * only if isPlaying is already true right after the call.
     */
    private fun togglePlayPause() {
        if (mediaPlayer == null) {
            return
        }

        if (mediaPlayer!!.isPlaying()) {
            mediaPlayer!!.pause()
        } else if (mediaType == "stream") {
            mediaPlayer!!.restart()
            getPlayingStatus()
        } else {
            mediaPlayer!!.start()
        }
        if (mediaPlayer!!.isPlaying()) {
            handler.sendEmptyMessage(MSG_UPDATE_SEEK)
        }
        updatePausePlay()
    }

    // Polls every 100 ms until playback has started or the screen closes, refreshing the play/pause
    // button each time.
    private fun getPlayingStatus() {
        object : Thread() {
            private fun refresh(view: VideoControllerView) {
                view.updatePausePlay()
            }

            override fun run() {
                super.run()
                // Requires the view's context to be an Activity; the loop also stops once that
                // Activity is finishing.
                while (!(getContext() as Activity).isFinishing) {
                    try {
                        // videoPlay is a companion field, so every controller instance shares it.
                        // Exceptions from the player call are swallowed and polling continues.
                        videoPlay = mediaPlayer!!.isPlaying()
                        val view = this@VideoControllerView
                        (getContext() as Activity).runOnUiThread {
                            refresh(view)
                        }
                    } catch (e: Exception) {
                    }
                    try {
                        Thread.sleep(100L)
                        // The thread exits one sleep after it sees playback, and it resets the
                        // shared flag so a later poll starts fresh.
                        if (videoPlay) {
                            videoPlay = false
                            return
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }.start()
    }

    /**
     * Collapses expanded share buttons first so the bar starts collapsed next time. Failures from
     * removeView, such as a null anchor, are ignored.
     */
    private fun detachView() {
        if (buttonsHidden) {
            toggleButtons()
        }

        try {
            anchorView!!.removeView(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Looks up the buttons in the inflated layout and routes their clicks through onControlClick.
     * It must run before productEmpty or setIsLive("mobilelive"), which touch the lateinit
     * buttons.
     */
    private fun initViews(v: View?) {
        if (v == null) {
            return
        }

        orderFullButton = v.findViewById(R.id.order_full)
        orderFullButton.setOnClickListener(clickListener)
        tvListButton = v.findViewById(R.id.tv_list)
        tvListButton.setOnClickListener(clickListener)
        shareButton = v.findViewById(R.id.share_tv)
        shareButton.setOnClickListener(clickListener)
        v.findViewById<View>(R.id.back).setOnClickListener(clickListener)
        // more share buttons
        v.findViewById<View>(R.id.share_twitter).setOnClickListener(clickListener)
        v.findViewById<View>(R.id.share_facebook).setOnClickListener(clickListener)
        v.findViewById<View>(R.id.share_instagram).setOnClickListener(clickListener)
        v.findViewById<View>(R.id.play_pause).setOnClickListener(clickListener)
        v.findViewById<View>(R.id.order_full).setOnClickListener(clickListener) //full
        totalTimeView = v.findViewById(R.id.time)
        currentTimeView = v.findViewById(R.id.time_current)
        formatBuilder = StringBuilder()
        // formatTime reads its output from formatBuilder, so the formatter must write into that
        // same builder.
        formatter = Formatter(formatBuilder, Locale.getDefault())
        initProgress()

        seekBar = v.findViewById(R.id.seekbar)

        if (seekBar != null) {
            seekBar!!.setOnSeekBarChangeListener(seekListener)
            // The same fixed 1000-step scale is used by the seek conversion and by the progress
            // conversion.
            seekBar!!.max = 1000
        }
    }

    private fun initProgress() {

    }

    /**
     * Dispatches by the clicked view's id; the tv_list button pauses playback before handing
     * control to the host.
     */
    private fun onControlClick(v: View) {
        when (v.getId()) {
            R.id.back -> {
                mediaPlayer!!.close()
            }

            R.id.share_facebook, R.id.share_twitter, R.id.share_instagram -> {
                mediaPlayer?.share(v.id)
            }

            R.id.order_full -> {
                mediaPlayer!!.goOrder()
            }

            R.id.play_pause -> {
                togglePlayPause()
            }

            // share tv click
            R.id.share_tv -> {
                // Expands or collapses the three share buttons instead of sharing directly.
                toggleButtons()
            }

            R.id.tv_list -> {
                mediaPlayer!!.pause()
                mediaPlayer!!.goTvList()
            }
        }
    }

    /**
     * Tapping the controller background hides it, debounced by 1000 ms. For example, taps at 0 ms
     * and 600 ms hide the bar only once. The first tap always passes because elapsed realtime far
     * exceeds the initial 0.
     */
    private fun onRootClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        } else {
            lastClickTime = SystemClock.elapsedRealtime()
            hide()
        }
    }

    private fun consumeTouchLive(v: View, event: MotionEvent): Boolean {
        return true
    }

    private fun consumeTouchStream(v: View, event: MotionEvent): Boolean {
        return true
    }

    /**
     * Pulls position and duration from the player, pushes them into the seek bar and time labels,
     * and returns the position in ms for the handler's scheduling. It returns 0 without touching
     * the UI when there is no player or the user is dragging.
     */
    private fun updateProgress(): Int {
        if (mediaPlayer == null || dragging) {
            return 0
        }

        val position = mediaPlayer!!.getCurrentPosition()
        val duration = mediaPlayer!!.getDuration()
        updatePausePlay()

        if (seekBar != null) {
            if (duration > 0) {
                // Position 45000 of duration 180000 gives 250. A zero duration leaves progress
                // unchanged and avoids dividing by zero.
                val pos = 1000L * position / duration
                seekBar!!.progress = pos.toInt()
            }
            val percent = mediaPlayer!!.getBufferPercentage()
            // A buffer percent of 0–100 becomes 0–1000 secondary progress.
            seekBar!!.secondaryProgress = percent * 10
        }

        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                val pos = 1000L * position / duration
                seekBar!!.progress = pos.toInt()
            }
            val percent = mediaPlayer!!.getBufferPercentage()
            seekBar!!.secondaryProgress = percent * 10
        }

        if (currentTimeView != null) {
            if (mediaType == "live") {
                val timeString = "생방송"
                // Text is set only when it differs, which avoids a redundant setText on each tick.
                if (timeString != currentTimeView!!.text) {
                    currentTimeView!!.text = timeString
                }
            } else {
                val currentTime = formatTime(position)

                if (currentTime != currentTimeView!!.text) {
                    currentTimeView!!.text = currentTime
                }
            }
        }

        if (totalTimeView != null) {
            if (mediaType == "live") {
                // For live media the total label shows the duration with a suffix, while the
                // current label stays fixed.
                val totalTime = formatTime(duration) + " 남음"

                if (totalTime != totalTimeView!!.text) {
                    totalTimeView!!.text = totalTime
                }
            } else {
                val totalTime = formatTime(duration)

                if (totalTime != totalTimeView!!.text) {
                    totalTimeView!!.text = totalTime
                }
            }
        }

        return position
    }

    /**
     * Always hours:minutes:seconds with two-digit fields, truncating partial seconds. For example,
     * 3725999 ms gives 3725 s, which is 01:02:05.
     */
    private fun formatTime(timeMs: Int): String {
        val totalSeconds = timeMs / 1000

        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        val hours = totalSeconds / 3600

        formatBuilder.setLength(0)
        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString()
    }

    /**
     * Reads buttonsHidden before flipping it. When it is false the buttons appear with a fade-in;
     * when it is true they disappear with a fade-out. The share_tv icon swaps to match.
     * findViewById searches this view's children, so setAnchorView must already have added the
     * layout.
     */
    private fun toggleButtons() {
        val fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in)
        val fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_out)

        findViewById<View>(R.id.share_facebook).visibility = if (buttonsHidden) GONE else VISIBLE
        findViewById<View>(R.id.share_facebook).startAnimation(if (buttonsHidden) fadeOut else fadeIn)

        findViewById<View>(R.id.share_twitter).visibility = if (buttonsHidden) GONE else VISIBLE
        findViewById<View>(R.id.share_twitter).startAnimation(if (buttonsHidden) fadeOut else fadeIn)

        findViewById<View>(R.id.share_instagram).visibility = if (buttonsHidden) GONE else VISIBLE
        findViewById<View>(R.id.share_instagram).startAnimation(if (buttonsHidden) fadeOut else fadeIn)

        findViewById<ImageButton>(R.id.share_tv).setImageResource(if (buttonsHidden) R.drawable.btn_player_share_tv else R.drawable.btn_player_share_a)
        buttonsHidden = !buttonsHidden
    }

    /**
     * Every key is consumed when there is no player. uniqueDown accepts only the first
     * ACTION_DOWN, so held keys and key-up events never repeat an action.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (mediaPlayer == null) return true

        val keyCode = event.keyCode
        val uniqueDown =
            event.repeatCount == 0 && event.action == KeyEvent.ACTION_DOWN
        // Play/pause keys return true even when ignored, so they never reach other handlers.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
            keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE
        ) {
            if (uniqueDown) {
                togglePlayPause()
                show(DEFAULT_TIMEOUT.toInt())
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mediaPlayer!!.isPlaying()) {
                if (mediaType == "stream") {
                    mediaPlayer!!.restart()
                } else {
                    mediaPlayer!!.start()
                }
                updatePausePlay()
                show(DEFAULT_TIMEOUT.toInt())
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mediaPlayer!!.isPlaying()) {
                mediaPlayer!!.pause()
                updatePausePlay()
                show(DEFAULT_TIMEOUT.toInt())
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
            keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
        ) {
            // Volume keys pass through without resetting the hide timer.
            return super.dispatchKeyEvent(event)
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and menu hide the controller and are consumed here rather than passed on.
            if (uniqueDown) {
                hide()
            }
            return true
        }

        // Any other key re-shows the controller before normal dispatch.
        show(DEFAULT_TIMEOUT.toInt())
        return super.dispatchKeyEvent(event)
    }

    /**
     * Does nothing without an anchor. showing becomes false immediately while the detach waits 500
     * ms, so a show within that window re-adds the view and cancels the pending detach.
     */
    fun hide() {
        if (anchorView == null) {
            return
        }

        try {
            controllerView!!.startAnimation(
                AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_out)
            )

            handler.postDelayed(detachRunnable, 500)
            handler.removeMessages(MSG_UPDATE_SEEK)
        } catch (ex: IllegalArgumentException) {
        }
        showing = false
        // Undoes show's hiding of the view_video view from accessibility services.
        val view: VideoFullView? = anchorView?.findViewById(R.id.view_video)
        view?.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES)
    }

    fun isShowing(): Boolean {
        return showing
    }

    /**
     * Inflates the layout without a parent, so its layout params come from the addView in
     * setAnchorView. Taps on its background go to onRootClick.
     */
    protected fun createControllerView(): View {
        val inflate =
            context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        controllerView = inflate.inflate(R.layout.view_layout_controller, null)

        controllerView!!.setOnClickListener { view -> onRootClick(view) }

        initViews(controllerView)

        return controllerView!!
    }

    /**
     * Rebinds views only if a controller layout already exists; setAnchorView normally creates it.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (controllerView != null) {
            initViews(controllerView)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        show(DEFAULT_TIMEOUT.toInt())
        return true
    }

    /**
     * Restarts the hide timer like a touch, but does not consume the event.
     */
    override fun onTrackballEvent(ev: MotionEvent): Boolean {
        show(DEFAULT_TIMEOUT.toInt())
        return false
    }

    /**
     * Needs initViews to have run, since these buttons are lateinit. INVISIBLE keeps their space
     * in the layout, unlike GONE.
     */
    fun productEmpty(){
        orderFullButton.visibility = INVISIBLE
        shareButton.visibility = INVISIBLE
        tvListButton.visibility = INVISIBLE
    }

    /**
     * Must be called before show, hide, setTitle or setIsLive. It records the anchor and rebuilds
     * the controller layout inside this view, discarding any previous one.
     */
    fun setAnchorView(view: ViewGroup) {
        anchorView = view

        val frameParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        removeAllViews()
        val v = createControllerView()
        addView(v, frameParams)
    }

    /**
     * Passes the enabled state on to the seek bar as well.
     */
    override fun setEnabled(enabled: Boolean) {
        if (seekBar != null) {
            seekBar!!.setEnabled(enabled)
        }

        resetState()
        super.setEnabled(enabled)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setIsLive(type: String) {
        mediaType = type

        when (type) {
            "live" -> {
                seekBar!!.setOnTouchListener { view: View, event: MotionEvent ->
                    consumeTouchLive(
                        view, event
                    )
                }
            }

            "stream" -> {
                seekBar!!.setOnTouchListener { view, event ->
                    consumeTouchStream(
                        view, event
                    )
                }

                currentTimeView!!.visibility = GONE
                totalTimeView!!.visibility = GONE
                seekBar!!.visibility = GONE
            }

            "mobilelive" -> {
                shareButton.visibility = GONE
                tvListButton.visibility = GONE
                orderFullButton.visibility = GONE
            }
        }
    }

    /**
     * Refreshes the play/pause icon at once so it matches the player's current state.
     */
    fun setMediaPlayer(player: MediaPlayerControl) {
        mediaPlayer = player
        updatePausePlay()
    }

    fun setTitle(title: String) {
        controllerView!!.findViewById<TextView>(R.id.video_title).text = title
    }

    /**
     * timeout is in ms. With 0 the bar stays until hide is called, because no fade-out message is
     * queued.
     */
    @JvmOverloads
    fun show(timeout: Int = 0) {
        // Only the first call while hidden attaches the view. If it is still attached from an
        // unfinished hide, the pending detach is cancelled and the view is removed and then
        // re-added.
        if (!showing && anchorView != null) {
            updateProgress()
            resetState()

            // show on bottom
            val tableLp = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
            )

            try {
                handler.removeCallbacks(detachRunnable)
                if (parent != null) {
                    controllerView?.clearAnimation()
                    detachView()
                }
                anchorView!!.addView(this, tableLp)
                showing = true
            } catch (e: Exception) {
            }
        }

        // cause the progress bar to be updated even if showing
        // was already true.  This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        updatePausePlay()
        handler.sendEmptyMessage(MSG_UPDATE_SEEK)

        val msg = handler.obtainMessage(MSG_FADE_OUT)

        // A new timeout replaces any pending fade-out, so each interaction pushes the hide further
        // out.
        if (timeout != 0) {
            handler.removeMessages(MSG_FADE_OUT)
            handler.sendMessageDelayed(msg, timeout.toLong())
        }

        val accessibilityManager: AccessibilityManager =
            getContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // With touch exploration on, focus is announced on the controller 100 ms later so screen
        // readers land on it.
        if (accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled) {
            if (controllerView != null && mediaPlayer != null && controllerView != null) {
                controllerView!!.postDelayed(object : Runnable {
                    override fun run() {
                        controllerView?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    }
                }, 100)
            }
        }

        val vv: VideoFullView? = anchorView?.findViewById(R.id.view_video)
        // Hides the video view and its descendants from accessibility while the controller shows;
        // hide reverses this.
        vv?.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
    }

    /**
     * Sets the icon and spoken description from the player's current state. It does nothing until
     * both the layout and the player exist.
     */
    fun updatePausePlay() {
        if (controllerView == null || mediaPlayer == null) {
            return
        }

        val button = controllerView!!.findViewById<ImageButton>(R.id.play_pause)
        if (mediaPlayer!!.isPlaying()) {
            button.setImageResource(R.drawable.stp_master_icon_pause)
            button.contentDescription = "일시정지"
        } else {
            button.setImageResource(R.drawable.stp_master_icon_play)
            button.contentDescription = "재생"
        }
    }

    /**
     * Holds the view weakly so queued delayed messages do not keep a detached controller alive.
     * Messages are dropped for a collected view or one without a player.
     */
    private class ControlHandler(view: VideoControllerView) :
        Handler() {
        private val viewRef: WeakReference<VideoControllerView> = WeakReference(
            view
        )

        override fun handleMessage(msg: Message) {
            val view = viewRef.get() ?: return
            if (view.mediaPlayer == null) {
                return
            }

            when (msg.what) {
                MSG_FADE_OUT -> view.hide()
                MSG_UPDATE_SEEK -> {
                    val pos = view.updateProgress()
                    if (!view.dragging && view.isShowing() && view.mediaPlayer!!.isPlaying()) {
                        val msg = obtainMessage(MSG_UPDATE_SEEK)
                        // Schedules the next tick at the next whole second of playback. For
                        // example, pos 12345 waits 655 ms, so the displayed seconds change on
                        // time.
                        sendMessageDelayed(msg, (1000 - (pos % 1000)).toLong())
                    }
                    // While paused it checks once a second through MSG_UPDATE_TEXT. That restarts
                    // the refresh chain only if playback has resumed; otherwise the chain ends.
                    if (!view.dragging && view.isShowing() && !view.mediaPlayer!!.isPlaying()) {
                        sendEmptyMessageDelayed(MSG_UPDATE_TEXT, 1000)
                    }
                }
                MSG_UPDATE_TEXT -> {
                    if (!view.dragging && view.isShowing() && view.mediaPlayer!!.isPlaying()) {
                        sendEmptyMessage(MSG_UPDATE_SEEK)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Shared by all instances and written by getPlayingStatus's background thread.
         */
        var videoPlay: Boolean = false

        private const val MSG_FADE_OUT = 1
        private const val MSG_UPDATE_SEEK = 2
        private const val MSG_UPDATE_TEXT = 3
        /**
         * Default auto-hide delay in ms, used after touches, key presses and seek release.
         */
        private const val DEFAULT_TIMEOUT = 3000L
    }
}
