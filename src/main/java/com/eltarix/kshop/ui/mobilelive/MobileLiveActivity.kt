/*
 * Full-screen pager of live and VOD broadcasts. Entries come from intent extras (a JSON list or a
 * single detail) or from ForegroundPlayer's list request; they are sorted by start time and loaded
 * into PageAdapter, which pages endlessly once there are two or more and builds a PlayerFragment
 * or VodFragment per page. Tencent IM messages, a local start broadcast and player failure
 * callbacks lead to alerts, the end timer and removeLive, which drops a live entry. Control
 * visibility and back handling are relayed to the fragments of the current and neighbouring pages.
 * Listeners, receiver, timers and the keep-screen-on flag are set up in onCreate and released in
 * onDestroy.
 */
package com.eltarix.kshop.ui.mobilelive

import E4.PlayerFragment
import E4.VodFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import floating.FloatingWindowManager
import common.ForegroundPlayer
import logging.Logger
import util.CookieHelper
import market.MarketManager
import o4.LiveActivityBinding
import extensions.DialogUtils
import com.eltarix.kshop.R
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.model.livemobile.message.MessageElem
import com.eltarix.kshop.model.livemobile.response.GetBroadcastDetailInfoResponse
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse.BrdInfo
import com.eltarix.kshop.ui.component.LoadingView
import com.eltarix.kshop.ui.home.BaseActivity
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.mobilelive.listener.LiveCallback
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMGroupSystemElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.util.concurrent.TimeUnit

class MobileLiveActivity : BaseActivity() {

    /**
     * Views are looked up lazily on first access, so they resolve only after setContentView in
     * onCreate's non-finish path.
     */
    private val viewPagerHolder = lazy { findViewById<ViewPager2>(R.id.pager) }
    private val loadingHolder = lazy { findViewById<LoadingView>(R.id.loadingView) }
    private val minimizeHolder = lazy { findViewById<ImageView>(R.id.ivMinimize) }
    private val controlContainerHolder = lazy { findViewById<ViewGroup>(R.id.clControl) }
    private val hideContainerHolder = lazy { findViewById<ViewGroup>(R.id.flHideMenu) }

    val viewPager get() = viewPagerHolder.value
    val loading get() = loadingHolder.value
    val minimize get() = minimizeHolder.value
    val controlContainer get() = controlContainerHolder.value
    val hideContainer get() = hideContainerHolder.value

    /**
     * One page is kept on each side of the current one; the back, show and hide relays also touch
     * only the current item ±1.
     */
    val offscreenPageLimit = 1
    /**
     * Created in onCreate's non-finish path; the show functions, removeLive and isCurrentLive all
     * need it.
     */
    lateinit var adapter: PageAdapter
    /**
     * Page index and fragment captured when a drag or settle starts, compared on idle to detect a
     * real page change; -1 until the first drag.
     */
    var prevIndex = -1
    var prevFragment: Fragment? = null
    /**
     * Watch time from the intent; handed to the floating window and reset to 0 when a swipe leaves
     * a player page for a VOD page.
     */
    var initWatchTime = 0
    var scheduleId: String? = null
    /**
     * While true, start broadcasts reaching the receiver are ignored; the value is also passed on
     * to the floating window.
     */
    var isDirect = false
    var sendAlphagi = false
    /**
     * Start position from the "position" extra, given to every VodFragment the adapter creates;
     * onNewIntent does not update it.
     */
    var currentPosition = 0L
    private var screenOverlayLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * controlsVisible is the state newly created pages start with; controlsAnimating blocks show
     * and hide while a control animation runs.
     */
    private var controlsVisible = true
    private var controlsAnimating = false

    /**
     * Pending end-of-broadcast countdown; replaced on each stop message and cancelled whenever new
     * entries are loaded or the activity is destroyed.
     */
    private var endTimer: CountDownTimer? = null

    /**
     * Shows only the broadcast detail passed as JSON in "brdInfo". Gson returns null for a missing
     * extra, which leaves the pager untouched. Reassigning the adapter makes the pager rebuild its
     * pages from the one-entry list; with one entry itemCount is 1, so no scroll is needed.
     */
    private fun showDirectBroadcast() {
        val brdInfo = intent.getStringExtra("brdInfo")
        val response = Gson().fromJson(brdInfo, GetBroadcastDetailInfoResponse::class.java)
        if (response != null) {
            endTimer?.cancel()
            val brdInfo = response.data.brdInfo
            adapter.list.clear()
            adapter.list.add(brdInfo)
            viewPager.adapter = adapter
        }
    }

    /**
     * Loads the JSON list from "brdList" sorted by start time, then scrolls to the entry whose
     * brdSchdId equals schedule, or to the last entry in start order when there is no match or no
     * schedule.
     */
    private fun showScheduledBroadcast(schedule: String? = null) {
        val brdList = intent.getStringExtra("brdList")
        val response = Gson().fromJson(brdList, GetBroadcastMainListResponse::class.java)
        if (response != null) {
            endTimer?.cancel()
            val list = response.data?.brdList?.sortedWith(
                StartTimeComparator()
            )
            if (list != null) {
                adapter.list.clear()
                adapter.list.addAll(list)
                viewPager.adapter = adapter
                val index =
                    if (schedule.isNullOrEmpty()) -1 else list.indexOfFirst { it.brdSchdId == schedule }
                if (index != -1) {
                    scrollToPosition(index)
                } else {
                    scrollToPosition(adapter.list.size - 1)
                }
            } else {
                // A response without a list keeps the current entries and only moves to the last
                // one.
                scrollToPosition(adapter.list.size - 1)
            }
        }
    }

    /**
     * Added to TIMManager in onCreate's full path and removed in onDestroy.
     */
    private val messageListener = TIMMessageListener { list ->
        onNewMessage(list)
    }

    /**
     * Walks every element of every message. A group-system element whose userData reads "KICK", or
     * a custom element whose JSON type is "KICK", raises the kick notice; a custom "MLSTOP" starts
     * the end timer; "MLSTART" is only logged and other types are ignored.
     */
    private fun onNewMessage(list: List<TIMMessage>): Boolean {
        Logger.e("onNewMessage : ${Gson().toJson(list)}")
        list.forEach { message ->
            for (i in 0 until message.elementCount) {
                val element = message.getElement(i)
                Logger.i("type : ${element.type}")
                when (element.type) {
                    TIMElemType.GroupSystem -> {
                        val groupSystemElem = element as TIMGroupSystemElem
                        Logger.i("groupSystemElem : ${Gson().toJson(groupSystemElem)}")
                        val bytes = groupSystemElem.userData
                        // Bytes are decoded with the platform default charset, which is UTF-8 on
                        // Android, before the comparison.
                        val userData = String(bytes)
                        if (userData == "KICK") {
                            DialogUtils.showNoticeAlert(
                                this@MobileLiveActivity,
                                R.string.V0109,
                                alertAction = GroupKickHandler(this@MobileLiveActivity)
                            )
                        }
                    }

                    TIMElemType.Custom -> {
                        val customElem = element as TIMCustomElem
                        val bytes = customElem.data
                        val receiveData = String(bytes)
                        Logger.d("receiveData : $receiveData")

                        // Malformed JSON (Gson's JsonSyntaxException is a JsonParseException) is
                        // printed and skipped, so one bad element does not stop the rest of the
                        // loop.
                        try {
                            val obj = Gson().fromJson(receiveData, MessageElem::class.java)
                            // A null parse result matches no branch and is ignored.
                            when (obj?.type) {
                                "MLSTART" -> {
                                    Logger.d("방송 시작")
                                }

                                "MLSTOP" -> {
                                    Logger.d("방송 중지")
                                    // A stop does not remove the page at once; removal waits until
                                    // the end timer finishes.
                                    createEndTimer()
                                }

                                "KICK" -> {
                                    DialogUtils.showNoticeAlert(
                                        this@MobileLiveActivity,
                                        R.string.V0109,
                                        alertAction = MessageKickHandler(this@MobileLiveActivity)
                                    )
                                }

                                else -> {}
                            }
                        } catch (e: JsonParseException) {
                            e.printStackTrace()
                        }
                    }

                    else -> {}
                }
            }
        }
        return false
    }

    /**
     * Starts a countdown of BROADCAST_END_DELAYTIME (1,800,000 ms by default) that calls
     * removeLive when it finishes; the one-second ticks do nothing. The previous timer is
     * cancelled first, so a repeated stop message restarts the full delay instead of running two
     * timers.
     */
    private fun createEndTimer() {
        Logger.d("MobileLiveActivity:createEndTimer ready : $BROADCAST_END_DELAYTIME")
        endTimer?.cancel()
        endTimer = object : CountDownTimer(BROADCAST_END_DELAYTIME, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                removeLive()
            }
        }
        endTimer?.start()
    }

    private var disposable: Disposable? = null

    /**
     * Failure handling for ForegroundPlayer requests made on this screen; onSuccess does nothing.
     */
    private val liveCallback = object : LiveCallback {
        override fun onSuccess(data: Any) {

        }

        override fun onFailed(code: Int, msg: String) {
            Logger.d("MobileLiveActivity onFailed $code, $msg")
            when (code) {
                // These codes are only logged and leave the pages as they are.
                704, 705, 810, 7501 -> {
                    Logger.i("REQ_LIKE_COUNT_ERROR")
                }

                // 4001 always ends in removeLive, through RemoveLiveHandler once the notice is
                // answered.
                4001 -> {
                    DialogUtils.showNoticeAlert(
                        this@MobileLiveActivity,
                        R.string.V0229,
                        alertAction = RemoveLiveHandler(this@MobileLiveActivity)
                    )
                }

                else -> {
                    // Any other code: on a live page the user is asked first and
                    // RemoveLiveFallbackHandler then removes; on a VOD page a live entry is
                    // removed at once without a notice.
                    if (isCurrentLive()) {
                        DialogUtils.showNoticeAlert(
                            this@MobileLiveActivity,
                            R.string.V0118,
                            getString(R.string.V0122),
                            RemoveLiveFallbackHandler(this@MobileLiveActivity)
                        )
                    } else {
                        removeLive()
                    }
                }
            }
        }
    }

    /**
     * Handles start broadcasts relayed through LocalBroadcastManager. They are ignored while
     * isDirect is set, and when the announced brdSchdId is the one ForegroundPlayer already holds;
     * otherwise a 90-second timer is started whose tick runs StartAlertHandler on the main thread.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Logger.d("TimerLiveManager MobileLiveActivity:onReceive")
            intent?.let {
                Logger.d("TimerLiveManager MobileLiveActivity:onReceive action : ${intent.action} isDirect : $isDirect")
                if (isDirect) {
                    return
                }
                when (intent.action) {
                    "b.action.live.broadcast.mlstart" -> {
                        val schedule =
                            intent.getStringExtra("b.extra.live.broadcast.brdSchdId")
                        // An empty id never counts as the same broadcast, so it still starts the
                        // timer.
                        if (!schedule.isNullOrEmpty() && (schedule == ForegroundPlayer.getInstance().broadcastInfo?.brdSchdId)) {
                            Logger.d("MobileLiveActivity:onReceive brdSchdId is same")
                            return
                        }

                        // Disposing first means a second start within 90 s replaces the pending
                        // alert instead of adding another.
                        disposable?.dispose()
                        disposable =
                            Flowable.timer(90L, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(StartAlertHandler(this@MobileLiveActivity))
                    }
                }
            }
        }
    }

    /**
     * Runs after the overlay permission screen, and directly from onMinimizeClicked when
     * permission is already held; only canDrawOverlays is checked, the ActivityResult itself is
     * not read. With permission and a known broadcast, a status of "ON" moves playback to the
     * floating window with the current watch time and isDirect, any other status goes back;
     * DialogUtils.dismiss then runs. Without permission nothing happens.
     */
    private fun onOverlayResult(result: ActivityResult) {
        if (Settings.canDrawOverlays(this)) {
            val floatingWindow = FloatingWindowManager.getInstance()
            val broadcastInfo = floatingWindow.broadcastInfo
            if (broadcastInfo != null) {
                if (broadcastInfo.brdStatus == "ON") {
                    FloatingWindowManager.getInstance().show(initWatchTime, isDirect)
                } else {
                    onBackPressed()
                }
            }
            DialogUtils.dismiss(this)
        }
    }

    private lateinit var binding: LiveActivityBinding

    /** Moves the broadcast to the floating window, asking for the overlay permission first. */
    private fun onMinimizeClicked() {
        if (Settings.canDrawOverlays(this)) {
            // Permission is already held, so the result path is reused with a synthetic OK result.
            onOverlayResult(ActivityResult(RESULT_OK, null))
        } else {
            // The launcher is null if registration failed in onCreate; then the click does
            // nothing.
            screenOverlayLauncher?.launch(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        }
    }

    private fun onCloseClicked(view: View?) {
        onBackPressed()
    }

    /**
     * Fetches the list through ForegroundPlayer and loads it like showScheduledBroadcast, but with
     * SortedStartTimeComparator and only for a successful response. Loading is hidden on both
     * outcomes. With finishFlag, the hide container then slides in from below: it is made visible,
     * moved down by its own height in a 0 ms animation, and HideContainerAnimListener animates it
     * back up. A failure shows a notice whose action runs onBackPressed.
     */
    internal fun requestBroadcastList(finishFlag: Boolean = false, schedule: String? = null) {
        ForegroundPlayer.getInstance().getBroadcastMainList(object : LiveCallback {
            override fun onSuccess(data: Any) {
                Logger.i("onCreate getBroadcastMainList : $data:")
                loading.show(false)
                if (data is GetBroadcastMainListResponse) {
                    if (data.isSuccess()) {
                        // The end timer is cancelled only on success, when the old entries are
                        // about to be replaced.
                        endTimer?.cancel()
                        val list = data.data?.brdList?.sortedWith(
                            SortedStartTimeComparator()
                        )
                        if (list != null) {
                            adapter.list.clear()
                            adapter.list.addAll(list)
                            viewPager.adapter = adapter
                            val index =
                                if (schedule.isNullOrEmpty()) -1 else list.indexOfFirst { it.brdSchdId == schedule }
                            if (index != -1) {
                                scrollToPosition(index)
                            } else {
                                scrollToPosition(adapter.list.size - 1)
                            }
                        } else {
                            scrollToPosition(adapter.list.size - 1)
                        }
                    }
                }

                // The slide-in below also runs when the response was not a success, as long as
                // finishFlag is set.
                if (!finishFlag) {
                    return
                }

                hideContainer.visibility = View.VISIBLE
                ViewCompat.animate(hideContainer)
                    .setDuration(0)
                    .translationY(hideContainer.height.toFloat())
                    .setListener(HideContainerAnimListener(this@MobileLiveActivity))
                    .start()
            }

            override fun onFailed(code: Int, msg: String) {
                Logger.i("onCreate requestBroadcastInfo2 onFailed code : $code, msg : $msg")
                loading.show(false)
                DialogUtils.showNoticeAlert(
                    this@MobileLiveActivity,
                    R.string.V0118,
                    getString(R.string.V0122),
                    alertAction = BackPressAlertHandler(this@MobileLiveActivity)
                )
            }
        })
    }

    /**
     * Maps a list index to an adapter position near the middle of the endless range, so the user
     * can swipe both ways. The remainder of firstPosition is subtracted so the result maps back to
     * i: with 4 entries, 1,073,741,823 % 4 = 3, so i = 2 becomes 1,073,741,822, and
     * getRealPosition gives 1,073,741,822 % 4 = 2. With one entry the index is used as is. The
     * jump is not animated.
     */
    private fun scrollToPosition(i: Int) {
        var index = i
        if (adapter.list.size > 1) {
            val first = adapter.firstPosition % adapter.list.size
            index += adapter.firstPosition - first
        }
        viewPager.setCurrentItem(index, false)
    }

    /**
     * Lays content out behind a transparent status bar and pads the control container by the
     * status bar height so the controls sit below it. setKeepScreenOn(false) clears
     * FLAG_TRANSLUCENT_STATUS, which has to be off for window.statusBarColor to apply.
     */
    private fun setupFullscreen() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setKeepScreenOn(false)
        window.statusBarColor = Color.TRANSPARENT
        controlContainer.setPadding(0, CookieHelper.getStatusBarHeight(this), 0, 0)
    }

    // Toggles the translucent status bar flag
    private fun setKeepScreenOn(on: Boolean) {
        val window = window
        val lp = window.attributes
        // Only that bit is set or cleared, other window flags stay as they are; the attributes
        // must be assigned back to take effect.
        lp.flags = if (on) {
            lp.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        } else {
            lp.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
        }
        window.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FloatingWindowManager.getInstance().initFloting(this)
        FloatingWindowManager.isLiveInBackStack = false

        val finish = intent.getBooleanExtra(FINISH_FLAG, false)
        Logger.i("onCreate : $finish")

        ForegroundPlayer.getInstance().init(this)
        // ForegroundPlayer failures for this screen reach liveCallback until onDestroy removes it.
        ForegroundPlayer.getInstance().liveCallback = liveCallback
        // Registered before the finish check, so the unregisterReceiver in onDestroy always has a
        // matching registration.
        // The alarm receiver and the gift page relay the start in the app (LocalBroadcastManager).
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("b.action.live.broadcast.mlstart"))
        // registerForActivityResult throws IllegalStateException once the activity has started;
        // the failure is only logged and screenOverlayLauncher stays null.
        try {
            screenOverlayLauncher =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                    onOverlayResult(it)
                }
        } catch (e: IllegalStateException) {
            Logger.w("MobileLiveActivity onCreate screenOverayLauncher", e)
        }
        // A finish start only runs DialogUtils.pop: no content view, pager, IM listener or timeout
        // is set up, so the lazy views and binding stay unresolved on this path.
        if (finish) {
            DialogUtils.pop(this)
        } else {
            binding = LiveActivityBinding.inflate(layoutInflater)
            setContentView(binding.root)

            setupFullscreen()

            binding.ivClose.setOnClickListener {
                onCloseClicked(it)
            }
            minimize.setOnClickListener { onMinimizeClicked() }

            // The pager first gets the empty adapter; the show functions below fill the list and
            // reassign it.
            adapter = PageAdapter(this)
            viewPager.offscreenPageLimit = offscreenPageLimit
            viewPager.adapter = adapter
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    Logger.d("MobileLiveActivity:onCreate onPageSelected position $position")
                }

                // Drag or settle records the page being left and disables minimize; idle
                // re-enables minimize and, if the current item differs from the recorded one,
                // notifies the fragments. Fragments are found by the "f" plus item id tag
                // FragmentStateAdapter gives them, and item ids default to positions.
                override fun onPageScrollStateChanged(state: Int) {
                    Logger.d("MobileLiveActivity:onCreate onPageScrollStateChanged state $state")
                    when (state) {
                        ViewPager2.SCROLL_STATE_IDLE -> {
                            minimize.isEnabled = true
                            val prevPosition = prevIndex
                            if (prevPosition == viewPager.currentItem) {
                                return
                            }
                            val prev = prevFragment
                            val current =
                                supportFragmentManager.findFragmentByTag("f${viewPager.currentItem}")
                            Logger.d("MobileLiveActivity:onCreate onPageScrollStateChanged prev $prev, current $current")
                            // Leaving a player for a VOD page resets the watch time both here and
                            // in the player.
                            if (prev is PlayerFragment) {
                                if (current is VodFragment) {
                                    initWatchTime = 0
                                    prev.initWatchTime()
                                }
                            }

                            // Every settle onto a new player page calls successProcess on it.
                            if (current is PlayerFragment) {
                                current.successProcess()
                            }
                        }

                        else -> {// SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
                            minimize.isEnabled = false
                            prevIndex = viewPager.currentItem
                            prevFragment =
                                supportFragmentManager.findFragmentByTag("f${viewPager.currentItem}")
                            Logger.d("MobileLiveActivity:onCreate onPageScrollStateChanged prevFragment $prevFragment")
                        }
                    }
                }
            })

            // Extras decide what to show: direct with an id shows the single detail from
            // "brdInfo", direct without an id goes straight back, otherwise the "brdList" list is
            // shown, aimed at the id when there is one.
            initWatchTime = intent.getIntExtra("watchTime", 0)
            isDirect = intent.getBooleanExtra("direct", false)
            currentPosition = intent.getLongExtra("position", 0)
            scheduleId = intent.getStringExtra("brdSchId")
            if (isDirect && !scheduleId.isNullOrEmpty()) {
                showDirectBroadcast()
            } else if (isDirect && scheduleId.isNullOrEmpty()) {
                onBackPressed()
            } else if (!isDirect && !scheduleId.isNullOrEmpty()) {
                showScheduledBroadcast(scheduleId)
            } else if (!isDirect && scheduleId.isNullOrEmpty()) {
                showScheduledBroadcast()
            }

            // ViewPager2's child is its internal RecyclerView; turning off prefetch and the view
            // cache keeps pages beyond offscreenPageLimit from being built ahead or kept around.
            val childView = viewPager.getChildAt(0)
            val recyclerView = if (childView is RecyclerView) childView else null
            if (recyclerView != null) {
                Logger.d("onCreate recyclerView $recyclerView, layoutManager ${recyclerView.layoutManager}")
                recyclerView.layoutManager?.isItemPrefetchEnabled = false
                recyclerView.setItemViewCacheSize(0)
            }

            val preferences = AppPreferences.getInstance()
            if (!preferences.isAutoLoginEnable) {
                // Without auto-login, message 1 is posted to the timeout handler after 40 × 60 ×
                // 1000 = 2,400,000 ms.
                getTimeoutHandler().sendEmptyMessageDelayed(1, 40 * 60 * 1000L)
            }

            val imsdkManager = TIMManager.getInstance()
            // Added only on the full path; onDestroy removes it on both paths.
            imsdkManager.addMessageListener(messageListener)
        }
        // Both paths keep the screen on; onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Reloads the pager when an intent reaches the existing instance, using the same four-way
     * choice as onCreate. "position" is not re-read, so currentPosition keeps its onCreate value.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Logger.i("onNewIntent")
        intent?.let {
            // the broadcasts shown below are read from the new intent
            setIntent(it)
            val finish = it.getBooleanExtra(FINISH_FLAG, false)
            if (finish) {
                DialogUtils.pop(this@MobileLiveActivity)
                return
            }
            // Paging is re-enabled for every new intent that loads (a FINISH_FLAG start has no pager).
            userInputEnabled(true)

            loading.show(true)
            initWatchTime = it.getIntExtra("watchTime", 0)
            // finishFlag here holds the "direct" extra, not FINISH_FLAG.
            val finishFlag = it.getBooleanExtra("direct", false)
            val schedule = it.getStringExtra("brdSchId")
            Logger.i("onNewIntent scheduleId $schedule, this $scheduleId, isDirect $finishFlag, this $isDirect, initWatchTime $initWatchTime")

            isDirect = finishFlag
            scheduleId = schedule
            if (isDirect && !scheduleId.isNullOrEmpty()) {
                showDirectBroadcast()
            } else if (isDirect && scheduleId.isNullOrEmpty()) {
                onBackPressed()
            } else if (!isDirect && !scheduleId.isNullOrEmpty()) {
                showScheduledBroadcast(scheduleId)
            } else if (!isDirect && scheduleId.isNullOrEmpty()) {
                showScheduledBroadcast()
            }
        }
    }

    /**
     * When logged in with non-empty nkat and nkrt in the cookie data,
     * HomeActivity.updateAuth(false) is called; an empty value in either skips the call.
     */
    override fun onResume() {
        super.onResume()
        val preferences = AppPreferences.getInstance()
        if (preferences.isLogin) {
            val data = preferences.cookieData
            if (data.nkat.isNotEmpty() && data.nkrt.isNotEmpty()) {
                HomeActivity.updateAuth(false)
            }
        }
    }

    /**
     * Same check and call as onResume, run again when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        val preferences = AppPreferences.getInstance()
        if (preferences.isLogin) {
            val data = preferences.cookieData
            if (data.nkat.isNotEmpty() && data.nkrt.isNotEmpty()) {
                HomeActivity.updateAuth(false)
            }
        }
    }

    /**
     * Tells the player or VOD fragments of the current and both neighbouring pages to handle back;
     * tags with no fragment yield null and are skipped. It then dismisses, passing true while the
     * hide container is visible, finishes the floating window, marks the web view for refresh and
     * finishes the player. super.onBackPressed is not called here.
     */
    override fun onBackPressed() {
        (viewPager.currentItem - 1..viewPager.currentItem + 1).forEach {
            val currentFragment = supportFragmentManager.findFragmentByTag("f$it")
            Logger.d("MobileLiveActivity:showControls current $currentFragment")
            when (currentFragment) {
                is PlayerFragment -> currentFragment.backPressed()
                is VodFragment -> currentFragment.backPressed()
                else -> Unit
            }
        }

        val finishFlag = hideContainer.visibility == View.VISIBLE
        DialogUtils.dismiss(this@MobileLiveActivity, finishFlag)

        FloatingWindowManager.getInstance().finish()
        ForegroundPlayer.setRefreshWebView(true)
        ForegroundPlayer.getInstance().finishPlayer()
    }

    /**
     * Releases what this class registered: the end timer, the pending start-alert timer, the
     * player callback, the IM listener, the local receiver and the keep-screen-on flag.
     */
    override fun onDestroy() {
        super.onDestroy()
        sendAlphagi = false
        endTimer?.cancel()
        endTimer = null
        disposable?.dispose()
        ForegroundPlayer.getInstance().removeLiveCallback(liveCallback)
        TIMManager.getInstance().removeMessageListener(messageListener)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Drops the last entry whose brdTrnsType isn't "VD", whichever page is current. Nothing
     * happens when there is no such entry, and with a single entry it acts as back. On a VOD page
     * the pager stays put; otherwise it first moves one item back. Example: list [live A, VOD B,
     * live C] showing C: C is the last such entry, the pager moves to B and C is removed, leaving
     * [A, B]; showing B instead, C is removed and B stays.
     */
    fun removeLive() {
        Logger.d("MobileLiveActivity:removeLive")
        val first =
            adapter.list.indexOfLast {
                "VD" != it.brdTrnsType
            }
        if (first == -1 || first >= adapter.list.size) {
            return
        }

        if (adapter.list.size == 1) {
            onBackPressed()
            return
        }

        val realIndex = adapter.getRealPosition(viewPager.currentItem)
        if (realIndex >= adapter.list.size) {
            return
        }

        val isRemovedPlayer =
            "VD" == adapter.list[realIndex].brdTrnsType
        if (isRemovedPlayer) {
            adapter.list.removeAt(first)
            adapter.notifyDataSetChanged()
            return
        }
        // setCurrentItem without a second argument animates the move.
        viewPager.setCurrentItem(viewPager.currentItem - 1)
        adapter.list.removeAt(first)
        adapter.notifyDataSetChanged()
    }

    /**
     * binding exists only after onCreate's non-finish path has inflated it.
     */
    fun showLoading(isShow: Boolean) {
        binding.loadingView.show(isShow)
    }

    /**
     * Loading counts as shown only when the view is VISIBLE; INVISIBLE and GONE both count as not
     * loading.
     */
    fun isLoading(): Boolean {
        return binding.loadingView.visibility == View.VISIBLE
    }

    /**
     * Turns swiping between pages on or off; onNewIntent turns it back on for every loading
     * intent.
     */
    fun userInputEnabled(enabled: Boolean) {
        viewPager.setUserInputEnabled(enabled)
    }

    /**
     * True when the current page's entry isn't "VD"; false as well when the real index lies past
     * the end of the list.
     */
    fun isCurrentLive(): Boolean {
        val realIndex = adapter.getRealPosition(viewPager.currentItem)
        return realIndex < adapter.list.size &&
                "VD" != adapter.list[realIndex].brdTrnsType
    }

    /**
     * position is a list index, compared with the real index of the current item.
     */
    fun isCurrentPosition(position: Int): Boolean {
        return adapter.getRealPosition(viewPager.currentItem) == position
    }

    /**
     * Slides the control bar in and repeats the call on the current and neighbouring fragments. It
     * is skipped while a control animation runs or when the bar is already visible;
     * controlsVisible and VISIBLE are set only when the animation ends.
     */
    fun showControls() {
        if (controlsAnimating || controlContainer.visibility == View.VISIBLE) {
            return
        }

        val anim = AnimationUtils.loadAnimation(this, R.anim.anim_translate_down_to_0)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                controlsAnimating = true
            }

            override fun onAnimationEnd(animation: Animation?) {
                controlsVisible = true
                controlContainer.visibility = View.VISIBLE
                controlsAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        // The fragment relay below runs right away, not after the bar animation.
        controlContainer.startAnimation(anim)
        (viewPager.currentItem - 1..viewPager.currentItem + 1).forEach {
            val currentFragment = supportFragmentManager.findFragmentByTag("f$it")
            Logger.d("MobileLiveActivity:showControls current $currentFragment")
            when (currentFragment) {
                is PlayerFragment -> currentFragment.showControls()
                is VodFragment -> currentFragment.showControls()
                else -> Unit
            }
        }
    }

    /**
     * Counterpart of showControls: slides the bar up and, when the animation ends, makes it
     * INVISIBLE, which keeps its layout space, and sets controlsVisible false.
     */
    fun hideControls() {
        if (controlsAnimating || controlContainer.visibility == View.INVISIBLE) {
            return
        }

        val anim = AnimationUtils.loadAnimation(this, R.anim.anim_translate_up_to_top)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                controlsAnimating = true
            }

            override fun onAnimationEnd(animation: Animation?) {
                controlsVisible = false
                controlContainer.visibility = View.INVISIBLE
                controlsAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        controlContainer.startAnimation(anim)
        (viewPager.currentItem - 1..viewPager.currentItem + 1).forEach {
            val currentFragment = supportFragmentManager.findFragmentByTag("f$it")
            Logger.d("MobileLiveActivity:hideControls current $currentFragment")
            when (currentFragment) {
                is PlayerFragment -> currentFragment.hideControls()
                is VodFragment -> currentFragment.hideControls()
                else -> Unit
            }
        }
    }

    companion object {
        const val FINISH_FLAG = "finish_flag"

        const val CHAT_RESULT = 9938
        /**
         * A var, so the delay can be changed; createEndTimer reads it each time it builds a timer.
         */
        var BROADCAST_END_DELAYTIME = 1_800_000L// 30분

        /**
         * Start intent for a list or a direct broadcast: the floating window is hidden first,
         * CLEAR_TOP clears activities above an existing instance, and brdSchId is added only when
         * non-null, so a null id lands in the no-id branch of onCreate or onNewIntent.
         */
        fun new(
            activity: Context,
            scheduleId: String? = null,
            direct: Boolean = false,
            watchTime: Int = 0
        ): Intent {
            if (FloatingWindowManager.isShowing) {
                FloatingWindowManager.getInstance().hide()
            }
            return Intent(activity, MobileLiveActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                if (scheduleId != null) {
                    putExtra("brdSchId", scheduleId)
                }
                putExtra("direct", direct)
                putExtra("watchTime", watchTime)
            }
        }

        /**
         * Carries the whole list as JSON under "brdList"; extras from bundle are merged on top and
         * can supply "direct", "brdSchId" or "watchTime".
         */
        fun new(
            activity: Context,
            mainList: GetBroadcastMainListResponse,
            bundle: Bundle?
        ): Intent {
            if (FloatingWindowManager.isShowing) {
                FloatingWindowManager.getInstance().hide()
            }
            return Intent(activity, MobileLiveActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("brdList", Gson().toJson(mainList))
                bundle?.let { putExtras(it) }
            }
        }

        /**
         * Carries one detail as JSON under "brdInfo" for showDirectBroadcast, which only runs when
         * the merged extras set "direct" true and a non-empty "brdSchId".
         */
        fun new(
            activity: Context,
            brdInfo: GetBroadcastDetailInfoResponse,
            bundle: Bundle?
        ): Intent {
            if (FloatingWindowManager.isShowing) {
                FloatingWindowManager.getInstance().hide()
            }
            return Intent(activity, MobileLiveActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("brdInfo", Gson().toJson(brdInfo))
                bundle?.let { putExtras(it) }
            }
        }

        /**
         * Builds an in-app deep link to the product detail page for prdId on MarketManager.server.
         */
        fun getDetailUri(prdId: String): Uri {
            return Uri.parse("kshop://goWeb?type=mlive-detail&url=${MarketManager.server}/display/mc/product/$prdId")
        }

        /**
         * Brings an existing instance forward with FINISH_FLAG set; onNewIntent, or onCreate for a
         * new instance, then only calls DialogUtils.pop.
         */
        fun finishFlag(activity: Activity): Intent {
            return Intent(activity, MobileLiveActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                putExtra(FINISH_FLAG, true)
            }
        }
    }

    /**
     * Endless pager adapter over list. With two or more entries it reports Integer.MAX_VALUE items
     * and every position maps to position % size; with zero or one it reports the real size.
     * Callers change list and then reassign the adapter or call notifyDataSetChanged.
     */
    class PageAdapter(val activity: MobileLiveActivity) : FragmentStateAdapter(activity) {
        val list = arrayListOf<BrdInfo>()
        /**
         * Middle of the endless range, 1,073,741,823; scrollToPosition aligns its targets to it.
         */
        val firstPosition = Integer.MAX_VALUE / 2

        override fun getItemCount(): Int {
            return if (list.size > 1) Integer.MAX_VALUE else list.size
        }

        /**
         * Positions of 0 or below map to 0; needs a non-empty list.
         */
        fun getRealPosition(position: Int): Int {
            val result = when {
                position > 0 -> position % list.size
                else -> 0
            }
            Logger.d("getRealPosition position $position, result $result")
            return result
        }

        /**
         * Type 1 for "VD" entries, which get a VodFragment, and 0 for every other entry, which
         * gets a PlayerFragment.
         */
        override fun getItemViewType(position: Int): Int {
            return when (list[getRealPosition(position)].brdTrnsType) {
                "VD" -> 1
                else -> 0
            }
        }

        /**
         * A PlayerFragment receives only the current control state here; a VodFragment also
         * receives the start position, its real index and its entry.
         */
        override fun createFragment(position: Int): Fragment {
            Logger.d("createFragment position $position")
            val type = getItemViewType(position)
            Logger.d("createFragment position $position, type $type")
            return when (type) {
                0 -> {
                    PlayerFragment().also {
                        Logger.d("createFragment position $position, type $type, fragment $it")
                        it.setInitControlVisible(activity.controlsVisible)
                    }
                }

                else -> {
                    val realPosition = getRealPosition(position)
                    Logger.d("createFragment position $realPosition, type $type")
                    VodFragment().also {
                        it.setInitControlVisible(activity.controlsVisible)
                        it.setCurrentPosition(activity.currentPosition)
                        it.setPos(realPosition)
                        it.setBroadcastInfo(list[realPosition])
                    }
                }
            }
        }
    }
}
