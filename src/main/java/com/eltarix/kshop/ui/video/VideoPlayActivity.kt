/*
 * Plays a single video full screen from intent extras and serves as the MediaPlayerControl behind
 * a VideoControllerView overlay. onCreate runs initLayout, which reads the extras and wires
 * listeners, then loadVideo, which sets the URI and starts a polling thread; when the player is
 * ready, onVideoPrepared resumes, starts playback and starts a once-a-second progress timer.
 * seekPosition is shared state in milliseconds: onPause, close and the intent write it, and
 * loadVideo, onVideoPrepared and onResume read it. For "live" videos, the poller starts a watcher
 * that closes the screen once Seoul time passes the HH:mm end time. Exit paths such as completion,
 * back, share, order, TV list and minimize go through close(), which stops the timers and playback
 * and then finishes.
 */
package com.eltarix.kshop.ui.video

import analytics.AnalyticsHelper
import analytics.GaCategory
import analytics.GaEventLabel
import analytics.GaEvent
import analytics.GaScreen
import app.AppRestarter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.eltarix.kshop.R
import config.AppConfig
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.core.PermissionHelper
import com.eltarix.kshop.core.ShareHelper
import com.eltarix.kshop.ui.component.VideoControllerView
import com.eltarix.kshop.ui.component.VideoFullView
import com.eltarix.kshop.ui.detail.DepthActivity
import com.eltarix.kshop.ui.home.BaseActivity
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.present.PresentActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import databinding.ActivityVideoPlayBinding
import insets.InsetHelper

/**
 * Each controller callback below is passed straight to videoView, apart from share, order and
 * navigation, which hand off to another screen and then close this one.
 */
class VideoPlayActivity : BaseActivity(), VideoControllerView.MediaPlayerControl {
    //동영상
    private lateinit var videoView: VideoFullView
    private lateinit var containerView: ViewGroup
    private lateinit var mediaController: VideoControllerView

    /**
     * Filled by initLayout from the intent. A missing extra becomes an empty string, so later
     * reads do not hit an uninitialized lateinit.
     */
    private lateinit var mVideoName: String
    private lateinit var mVideoUrl: String
    private lateinit var mVideoDetailUrl: String
    private lateinit var mVideoThumbUrl: String

    /**
     * Compared against "vod", "live" and "stream". Any other value gets no resume seek in
     * onVideoPrepared, no end-time parse and no live watcher.
     */
    private lateinit var mVideoType: String

    /**
     * An epoch time in milliseconds when above 0. At 0, getDuration returns the media duration.
     */
    private var endTimeMillis: Long = 0
    /**
     * Updated in onVideoPrepared, and only when getDuration is non-zero.
     */
    var videoLength = 0

    private var mCurrentOrientation = -1
    private var mFirstOrientation = -1

    lateinit var binding: ActivityVideoPlayBinding

    /**
     * An elapsedRealtime stamp of the last accepted container click, used for the one-second
     * debounce.
     */
    private var lastClickTime: Long = 0
    private var isStarted = false

    private lateinit var mVideoEndTime: String

    private var mOrientationEventListener: OrientationEventListener? = null

    /**
     * Kept so that finish() can cancel the live end watcher.
     */
    private var liveTimer: Timer? = null

    private var progressTimer: Timer? = null
    private var progressTask: TimerTask? = null
    /**
     * Counts progress-timer ticks. It is never reset, so after a pause at tick 30 the next start
     * goes on at 31.
     */
    private var playedSeconds = 0
    /**
     * Keys look like "10s", "3min" or "45%". Each key is set to true at most once.
     */
    private val progressMarks = HashMap<String?, Boolean?>()

    // ────────────────────────────────────────────────────────
    // 재생 위치 복원, duration 확보, 타이머 시작 처리
    private fun onVideoPrepared(isFirstStart: Ref.BooleanRef, player: MediaPlayer) {
        // Stored so that the speed buttons can reach the player. It stays null until the first
        // prepare.
        mediaPlayer = player

        // VOD는 저장 위치부터 이어서 재생
        if (mVideoType == "vod") {
            // seekPosition comes from the intent extra or from a later onPause.
            videoView.seekTo(seekPosition)
        }
        videoView.start()

        // 첫 시작 시만 로딩 애니메이션
        if (isFirstStart.element) {
            isFirstStart.element = false
            hideLoading()
        }

        // 길이를 알 수 있으면 저장
        if (getDuration() != 0) {
            videoLength = getDuration()
        }
        // 재생 진행 타이머 켜기
        startProgressTimer()
    }

    // ────────────────────────────────────────────────────────
    // 재생이 끝나면 라이브일 때는 별도 처리 없이 창 닫기
    private fun onVideoCompleted(player: MediaPlayer) {
        if (mVideoType == "live") {
        }
        // Any completion goes through onBackPressed, which also calls close().
        onBackPressed()
    }

    // ────────────────────────────────────────────────────────
    // 컨테이너 클릭 시 컨트롤러 표시 (1초 내 연속 클릭 방지)
    private fun onContainerClick(view: View) {
        // lastClickTime moves only on accepted clicks. With clicks at 0, 900 and 1800 ms, the
        // first and third are shown and the one at 900 ms is ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()

        // 애니메이션 설정 및 컨트롤러 표시
        val fadeIn = AnimationUtils.loadAnimation(this@VideoPlayActivity, R.anim.fade_in)
        mediaController.setAnimation(fadeIn)
        mediaController.show()
    }

    private fun onSpeedButtonClick(view: View) {
        videoView.currentPosition
        val playbackParams = PlaybackParams()

        when (view.id) {
            R.id.speed1 -> playbackParams.setSpeed(1.0f)
            R.id.speed2 -> playbackParams.setSpeed(2.0f)
            R.id.speed4 -> playbackParams.setSpeed(4.0f)
        }
        // Before the first prepare mediaPlayer is null, so a speed tap does nothing.
        mediaPlayer?.let {
            it.setPlaybackParams(playbackParams)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoPlayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 메인 또는 프레젠트 액티비티 시작 여부 체크
        if (!HomeActivity.isStart && !PresentActivity.isStart) {
            AppRestarter.restartApp(this)
            return
        }

        // 시스템 UI 숨기기 및 엣지투엣지 설정
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // This needs binding, so it must come after inflate.
        setupEdgeToEdge()
        // 레이아웃·플레이어 초기화
        initLayout()
        // loadVideo depends on videoView, mVideoUrl and seekPosition, which initLayout sets.
        loadVideo()
        // 자동 로그인 미사용 시 40분 뒤 메시지 1 전송
        if (!AppPreferences.getInstance().isAutoLoginEnable) {
            // 1,440,000 + 960,000 = 2,400,000 ms. The message goes to the handler returned by
            // getTimeoutHandler.
            getTimeoutHandler().sendEmptyMessageDelayed(1, 1440000 + 960000L)
        }

        // Paired with the END event sent in onDestroy.
        sendGaEvent(GaEventLabel.START)
    }

    override fun onDestroy() {
        handler.removeMessages(UPDATE_TIMER)
        sendGaEvent(GaEventLabel.END)
        super.onDestroy()
    }

    override fun finish() {
        // close() ends with finish(), so every path through close cancels the watcher's timer.
        liveTimer?.cancel()

        super.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        close()
    }

    override fun onPause() {
        super.onPause()
        // Started without a home screen, the player restarted the app and has no video to pause.
        if (!::videoView.isInitialized) return

        // A position of 0 is not stored, so a pause before playback starts keeps the earlier
        // value, such as the intent's resume point.
        if (videoView.currentPosition != 0) {
            seekPosition = videoView.currentPosition
        }
        mediaController.hide()
        pause()
        // The auth refresh runs only when logged in with both cookie tokens non-empty. onResume
        // repeats the same check.
        if (AppPreferences.getInstance().isLogin) {
            val cookieData = AppPreferences.getInstance().cookieData
            if (cookieData.nkat.length > 0 && cookieData.nkrt.length > 0) {
                HomeActivity.updateAuth(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (HomeActivity.isDozeMode) {
            // Execution goes on below after the restart call.
            AppRestarter.restartApp(this)
        }

        // start() runs only when a position was saved. A fresh screen starts from onVideoPrepared
        // instead.
        if (seekPosition != 0) {
            start()
        }
        if (AppPreferences.getInstance().isLogin) {
            val cookieData = AppPreferences.getInstance().cookieData
            if (cookieData.nkat.length > 0 && cookieData.nkrt.length > 0) {
                HomeActivity.updateAuth(false)
            }
        }

        AnalyticsHelper.sendGAScreenView(GaScreen.MOBILE_LIVE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as on a cancelled request, is ignored.
        if (permissions.size == 0 || grantResults.size == 0) {
            return
        }

        PermissionHelper.permissionResult(this, permissions, grantResults)
    }

    override fun close() {
        // The timer thread reads videoView's position, so it is stopped before playback stops.
        progressTimer?.cancel()
        progressTask?.cancel()
        progressTimer = null
        progressTask = null

        AppPreferences.getInstance().setVideoClose(true)

        // This is saved before stopPlayback, while the player still reports a position.
        seekPosition = videoView.currentPosition
        videoView.stopPlayback()
        finish()
    }

    @SuppressLint("ResourceType")
    fun initLayout() {
        mVideoName = intent.getStringExtra(EXTRA_VIDEO_NAME) ?: ""
        mVideoUrl = intent.getStringExtra(EXTRA_VIDEO_URL) ?: ""
        mVideoDetailUrl = intent.getStringExtra(EXTRA_VIDEO_DETAIL_URL) ?: ""
        mVideoThumbUrl = intent.getStringExtra(EXTRA_VIDEO_THUMB_URL) ?: ""
        mVideoEndTime = intent.getStringExtra(EXTRA_VIDEO_END_TIME) ?: ""
        mVideoType = intent.getStringExtra(EXTRA_VIDEO_TYPE) ?: ""
        // A VOD goes on from this position.
        seekPosition = intent.getIntExtra(EXTRA_VIDEO_POS, 0)

        videoView = findViewById(R.id.video_view)
        mediaController = VideoControllerView(this)
        containerView = findViewById(R.id.container_view)

        // Anchored to the container, with this activity as its control, so the controller's
        // buttons call the overrides below.
        mediaController.setAnchorView(containerView)
        mediaController.setMediaPlayer(this)

        // An empty detail URL tells the controller there is no product.
        if (mVideoDetailUrl.length == 0) {
            mediaController.productEmpty()
        }

        val isFirstStart = Ref.BooleanRef()
        isFirstStart.element = true

        videoView.setOnPreparedListener { mp: MediaPlayer -> onVideoPrepared(isFirstStart, mp) }
        videoView.setOnCompletionListener { mp: MediaPlayer -> onVideoCompleted(mp) }
        mediaController.setTitle(mVideoName)

        if (!TextUtils.isEmpty(mVideoEndTime)) {
            if (mVideoEndTime == "0") {
                endTimeMillis = 0
            }
        }

        mediaController.setIsLive(mVideoType)

        if (mVideoType == "live" || mVideoType == "stream") {
            val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            try {
                // This expects 14 digits in yyyyMMddHHmmss form. A live's end time is "HH:mm" (the
                // end watcher's), so parsing throws and endTimeMillis stays 0. In that case
                // getDuration falls back to the media duration.
                val endDate = simpleDateFormat.parse(mVideoEndTime)
                // The pattern is parsed in the device's default time zone.
                endTimeMillis = endDate.time
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        } else {
            // Other types always fall back to the media duration.
            endTimeMillis = 0
        }
        binding.apply {
            speed1.setOnClickListener(speedClickListener)
            speed2.setOnClickListener(speedClickListener)
            speed4.setOnClickListener(speedClickListener)
        }
        containerView.setOnClickListener { v: View -> onContainerClick(v) }
    }

    fun loadVideo() {
        // Preparation happens asynchronously and then calls onVideoPrepared.
        videoView.setVideoURI(Uri.parse(mVideoUrl))


        // This seeks early, and onVideoPrepared seeks again for "vod".
        if (seekPosition > 0) {
            if (mVideoType == "vod") {
                videoView.seekTo(seekPosition)
            }
        }

        this.getPlayingStatus()
    }

    fun getPlayingStatus() {
        val activity = this
        // isFinishing is checked on every pass, so the loop ends when the screen closes.
        val thread: Thread = object : Thread() {
            override fun run() {
                super.run()
                while (!activity.isFinishing) {
                    try {
                        // This background loop polls every 100 ms. The first time playback is seen
                        // running, it starts the live end watcher once and the thread exits; it also
                        // ends once the player closes.
                        videoPlay = activity.videoView.isPlaying()
                        // isPlaying is read again on the UI thread because the background read may
                        // already be out of date.
                        activity.runOnUiThread {
                            if (activity.videoView.isPlaying) {
                                activity.mediaController.show()

                                val am =
                                    activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

                                // While touch exploration is on, no auto-hide is scheduled and the
                                // controller stays shown.
                                if (am.isEnabled && am.isTouchExplorationEnabled) {
                                } else {
                                    // This is created inside runOnUiThread, so the Handler binds
                                    // to the main looper. After 3000 ms it hides the controller if
                                    // it is still showing.
                                    Handler().postDelayed(
                                        object : Runnable {
                                            override fun run() {
                                                if (activity.mediaController.isShowing()) {
                                                    activity.mediaController.hide()
                                                }
                                            }
                                        }, 3000
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }

                    try {
                        sleep(100)

                        // videoPlay is a companion field that this background thread writes and
                        // reads. The watcher is started from this thread and the loop then
                        // returns.
                        if (videoPlay) {
                            videoPlay = false
                            activity.liveEndedWatcher()
                            return
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
        thread.start()
    }


    /**
     * This resumes from the player's current position and restarts progress counting.
     */
    override fun start() {
        videoView.start()
        isStarted = true

        startProgressTimer()
    }

    /**
     * If the end is now + 90,000 ms, this returns 90000. An end already passed returns the media
     * duration. A gap beyond Int.MAX_VALUE wraps on toInt, and a negative wrap returns 0.
     */
    override fun getDuration(): Int {
        if (endTimeMillis > 0) {
            val date = Date()
            if (endTimeMillis <= date.time) {
                return videoView.duration
            } else {
                val reDuration = (endTimeMillis - date.time).toInt()

                if (reDuration < 0) {
                    return 0
                } else {
                    return reDuration
                }
            }
        }
        return videoView.duration
    }

    override fun getCurrentPosition(): Int {
        return videoView.currentPosition
    }

    override fun seekTo(pos: Int) {
        videoView.seekTo(pos)
    }

    /**
     * The timer is cancelled but playedSeconds is kept.
     */
    override fun pause() {
        progressTimer?.cancel()
        progressTask?.cancel()
        progressTimer = null
        progressTask = null

        handler.removeMessages(UPDATE_TIMER)
        videoView.pause()
        isStarted = false
    }

    override fun isPlaying(): Boolean {
        return videoView.isPlaying()
    }

    override fun getBufferPercentage(): Int {
        return bufferPercentage
    }

    override fun goMiniMize() {
        // This pauses first, and close() then saves the position and stops playback.
        videoView.pause()
        close()
    }

    override fun share() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")

        // This shares the stream URL, while share(id) uses the detail URL.
        shareIntent.putExtra(Intent.EXTRA_TEXT, mVideoUrl)
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(Intent.createChooser(shareIntent, "공유하기"))
    }

    override fun restart() {
        // Resetting the URI prepares the player again, which reaches onVideoPrepared. isFirstStart
        // is already false by then, so no loading fade runs.
        videoView.setVideoURI(Uri.parse(mVideoUrl))
        startProgressTimer()
    }

    override fun share(id: Int) {
        // An id other than the three cases does nothing and does not close.
        when (id) {
            // The controller's share buttons: facebook, then kakao (share_twitter), then sms
            // (share_instagram).
            R.id.share_facebook -> {
                ShareHelper.facebook(this, "페이스북 공유하기", mVideoDetailUrl)
                close()
            }

            R.id.share_twitter -> {
                ShareHelper.kakao(
                    this, mVideoThumbUrl, null, mVideoName, mVideoDetailUrl, mVideoDetailUrl
                )
                close()
            }

            R.id.share_instagram -> {
                ShareHelper.sms(this, mVideoName, mVideoDetailUrl)
                close()
            }
        }
    }

    override fun goOrder() {
        // This starts the intent built by DepthActivity.clearAll for the detail URL, then closes.
        startActivity(
            DepthActivity.clearAll(
                this, mVideoDetailUrl, null
            )
        )
        close()
    }

    override fun goTvList() {
        startActivity(HomeActivity.clear(this, 0, AppConfig.tvGuideUrl))
        close()
    }

    fun liveEndedWatcher() {
        // Only "live" gets a watcher. "stream" gets none.
        if (mVideoType == "live") {
            liveTimer =
                Timer(false).apply {
                    // Delay 0 and period 1000 mean the check runs immediately and then every
                    // second.
                    schedule(

                        object : TimerTask() {
                            override fun run() {
                                val task: TimerTask = this
                                val activity = this@VideoPlayActivity
                                // The comparison uses Seoul wall-clock time, whatever the device's
                                // own time zone.
                                val seoulTimeZone = TimeZone.getTimeZone("Asia/Seoul")
                                val calendar = GregorianCalendar(seoulTimeZone)
                                val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
                                val minute = calendar[Calendar.MINUTE]
                                var isEnded = false

                                // With end "14:30": at 14:30 it is not ended, at 14:31 it is ended
                                // (same hour, 30 < 31), and at 15:00 it is ended (14 < 15). An end
                                // of "23:50" checked at 00:10 is not ended. A value that does not
                                // split into two parts never closes, and non-numeric parts make
                                // toInt throw.
                                val endTime = mVideoEndTime.split(":")

                                if (endTime.size == 2) {
                                    if (endTime[0].toInt() < hourOfDay) {
                                        isEnded = true
                                    } else if (endTime[0].toInt() == hourOfDay && endTime[1].toInt() < minute) {
                                        isEnded = true
                                    }

                                    if (isEnded) {
                                        // close() touches views, so it runs on the UI thread.
                                        // Cancelling the task stops further checks.
                                        activity.runOnUiThread(
                                            object : Runnable {
                                                override fun run() {
                                                    task.cancel()
                                                    activity.close()
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        }, 0, 1000
                    )
                }
        }
    }

    /**
     * Built during construction on the main thread, so it uses the main looper.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(message: Message) {
            val what = message.what
            when (what) {
                UPDATE_TIMER -> {}
            }
        }
    }

    private fun setupEdgeToEdge() {
        // The background colour and insets are applied only on API 35 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.decorView.setBackgroundColor(getColor(R.color.gray_1))
            InsetHelper.setupInset(binding.videoLayout)
        }

    }

    private fun sendGaEvent(label: GaEventLabel) {
        AnalyticsHelper.sendGAEvent(GaEvent.GaEventParams(category = GaCategory.BROADCASTING_VIDEO, label = label))
    }

    /**
     * This runs once loading has faded out, and fades the auto-play label after a further 2 s.
     */
    private fun startAutoPlayAnimation() {
        binding.tvAutoPlay.postDelayed({ runAutoPlayAnimation() }, 2000)
    }

    private fun runAutoPlayAnimation() {
        val fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                binding.tvAutoPlay.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
        binding.tvAutoPlay.startAnimation(fadeOut)
    }

    /**
     * The chain is: loading fades out, is set to GONE, startAutoPlayAnimation runs, then 2 s later
     * the label fades and is set to GONE.
     */
    private fun hideLoading() {
        val loadingFadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        loadingFadeOutAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                binding.lLoading.visibility = View.GONE
                startAutoPlayAnimation()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
        binding.lLoading.startAnimation(loadingFadeOutAnim)
    }

    /**
     * The task runs on the Timer's background thread and reads videoView from there.
     */
    private fun startProgressTimer() {
        // 기존 타이머가 있으면 취소
        progressTask?.cancel()
        progressTask = object : TimerTask() {
            override fun run() {
                playedSeconds++
                var markOption = ""
                // Tick 10 always gives "10s", so no percentage mark is taken that tick. Live gives
                // "1min" at 60 and "2min" at 120. For a vod at 47,000 of 200,000 ms, 23.5 becomes
                // 23 and then 20%. A zero duration makes the division non-finite: NaN converts to
                // 0 and infinity to Int.MAX_VALUE.
                if (playedSeconds == 10) {
                    markOption = "10s"
                } else if (mVideoType == "live" && playedSeconds > 0 && playedSeconds % 60 == 0) {
                    markOption = (playedSeconds / 60).toString() + "min"
                } else if (mVideoType != "live") {
                    val percentagePlayed =
                        (videoView.currentPosition.toDouble() / videoView.getDuration() * 100).toInt()
                    if (percentagePlayed >= 5) {
                        val percent: Int = percentagePlayed / 5 * 5
                        markOption = percent.toString() + "%"
                    }
                }

                if (markOption.isNotEmpty() && progressMarks[markOption] != true) progressMarks[markOption] =
                    true
            }
        }
        progressTimer?.cancel()
        // A new Timer is created each time after cancelling the old one, so at most one tick
        // thread runs.
        progressTimer = Timer()
        // The first tick comes one second after the start.
        progressTimer?.schedule(progressTask, 1000, 1000)
    }

    companion object {
        /**
         * Shared across instances through the companion. The polling thread sets it and clears it.
         */
        var videoPlay: Boolean = false
        const val EXTRA_VIDEO_NAME: String = "VIDEO_NAME"
        const val EXTRA_VIDEO_URL: String = "VIDEO_URL"
        const val EXTRA_VIDEO_DETAIL_URL: String = "VIDEO_DETAIL_URL"
        const val EXTRA_VIDEO_THUMB_URL: String = "VIDEO_THUMB_URL"
        const val EXTRA_VIDEO_TYPE: String = "VIDEO_TYPE"
        const val EXTRA_VIDEO_POS: String = "VIDEO_POS"
        const val EXTRA_VIDEO_END_TIME: String = "VIDEO_END_TIME"

        /**
         * Builds the launch intent. The keys are read back in initLayout, and videoPosition
         * becomes seekPosition in milliseconds.
         */
        fun new(
            context: Context,
            videoName: String,
            videoUrl: String,
            videoDetailUrl: String,
            videoThumbUrl: String,
            videoEndTime: String,
            videoType: String,
            videoPosition: Int,
        ): Intent {
            return Intent(
                context,
                VideoPlayActivity::class.java
            ).putExtra(EXTRA_VIDEO_NAME, videoName)
                .putExtra(EXTRA_VIDEO_URL, videoUrl)
                .putExtra(EXTRA_VIDEO_DETAIL_URL, videoDetailUrl)
                .putExtra(EXTRA_VIDEO_THUMB_URL, videoThumbUrl)
                .putExtra(EXTRA_VIDEO_END_TIME, videoEndTime)
                .putExtra(EXTRA_VIDEO_TYPE, videoType)
                .putExtra(EXTRA_VIDEO_POS, videoPosition)
        }

        /**
         * Pending messages of this kind are removed in pause() and onDestroy().
         */
        const val UPDATE_TIMER: Int = 10

        const val VIDEOPLAY_ACTIVITY_ORIENTATION_PORTRAIT: Int = 1

        const val VIDEOPLAY_ACTIVITY_ORIENTATION_LANDSCAPE: Int = 2
    }

    /**
     * Initialized during construction, so it is ready when initLayout attaches it to all three
     * speed buttons.
     */
    private val speedClickListener = View.OnClickListener { v: View ->
        this.onSpeedButtonClick(v)
    }

    private var mediaPlayer: MediaPlayer? = null
    private var bufferPercentage = 0
    /**
     * Resume point in milliseconds, shared by onPause, onResume, close, loadVideo and
     * onVideoPrepared.
     */
    private var seekPosition = 0
}
