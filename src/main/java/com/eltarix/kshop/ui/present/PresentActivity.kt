/*
 * Hosts a shopping web page for a caller and reports chat text back to it as an OK result. On
 * first launch it runs an intro screen through a result launcher, and only an OK result builds the
 * UI, which is a web fragment plus top and bottom bars whose actions lead to other screens. Chat
 * text can come from a nonblank "Sms" extra, checked in onCreate and onNewIntent, or from a local
 * "action.chatting.result" broadcast. Either path sets a request-type 200 text result and
 * finishes. The companion isStart flag is saved across recreation so a restored activity skips the
 * intro, and onDestroy ends the process when the home screen is not started.
 */
package com.eltarix.kshop.ui.present

import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.appbar.AppBarLayout
import com.eltarix.kshop.IntroActivity
import com.eltarix.kshop.R
import config.AppConfig
import com.eltarix.kshop.core.JsCallbackMessages
import com.eltarix.kshop.core.checkBaseActivityIsHome
import com.eltarix.kshop.model.livemobile.response.GetLiveBroadcastStatusResponse
import com.eltarix.kshop.ui.component.BottomFragment
import com.eltarix.kshop.ui.component.TopBar
import com.eltarix.kshop.ui.component.WebCommandSupport
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.detail.DepthActivity
import com.eltarix.kshop.ui.home.BaseActivity
import com.eltarix.kshop.ui.home.HomeActivity
import common.ForegroundPlayer
import logging.Logger
import config.UrlConfig
import databinding.PresentBinding
import extensions.addParams
import extensions.getOrCompletion
import extensions.goOnAir
import extensions.pop
import extensions.present
import extensions.push
import extensions.replace
import extensions.visible
import util.CookieHelper
import kotlin.system.exitProcess

class PresentActivity : BaseActivity(), WebCommandSupport {

    /**
     * Holds the elapsed-realtime time of the last bar click, whether it was accepted or not;
     * starting at zero lets the first click through once the device has been up for 500 ms.
     */
    private var lastClickTime = 0L
    /**
     * Set only in initUi, so the helpers that use it through ?.let do nothing before the UI
     * exists.
     */
    private var webViewFragment: WebViewFragment? = null
    /**
     * Resolved on first read and then cached; that read must come after initUi sets the content
     * view, since the cast to a non-null type fails when no fragment is found.
     */
    private val bottomBarLazy = lazy { supportFragmentManager.findFragmentById(R.id.bottomFragment) as BottomFragment }
    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * starts.
     */
    private val introLauncher = registerForActivityResult(StartActivityForResult()) {
        handleIntroResult(it)
    }
    private lateinit var binding: PresentBinding

    /**
     * Returns true only after it has set the result and called finish, so callers must stop their
     * own work. An intent from new() with its default empty "Sms" returns false.
     */
    private fun checkChatIntent(intent: Intent?): Boolean {
        Logger.d("Present:checkChatIntent $intent")
        if (intent == null)
            return false
        val smsExtra = intent.getStringExtra("Sms")
        if (smsExtra != null && smsExtra.isNotEmpty()) {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("EXTRA_PLUGIN_REQUEST_TYPE", 200)
                type = "text/plain"
                putExtra("EXTRA_PLUGIN_TEXT", smsExtra)
                extras?.keySet()?.forEach { key ->
                    Logger.d("key $key value ${extras?.get(key)}")
                }
            })
            finish()
            return true
        }
        return false
    }

    private fun getBottomBar() = bottomBarLazy.value

    /**
     * An OK result sets isStart, which onSaveInstanceState then stores, so a recreated activity
     * goes straight to initUi. Any other result code finishes the activity.
     */
    private fun handleIntroResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            isStart = true
            initUi()
        } else
            finish()
    }

    /**
     * Moves this task to the front before finishing, then sets the same result shape as
     * checkChatIntent. The text comes from "extra.chatting.result.text" and is null when that
     * extra is absent.
     */
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.d("Present:onReceive action ${intent?.action?.toString()}")
            when (intent?.action) {
                "action.chatting.result" -> {
                    (applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                            .moveTaskToFront(getTaskId(), 0)

                    this@PresentActivity.setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("EXTRA_PLUGIN_REQUEST_TYPE", 200)
                        type = "text/plain"
                        putExtra("EXTRA_PLUGIN_TEXT", intent?.getStringExtra("extra.chatting.result.text"))
                        extras?.keySet()?.forEach { key ->
                            Logger.d("key $key value ${extras?.get(key)}")
                        }
                    })
                    this@PresentActivity.finish()
                }
            }
        }
    }

    private fun startIntro() = introLauncher.launch(IntroActivity.new(this, true))

    private fun goHome() = present(HomeActivity.clear(this))

    private fun goMyPage() {
        push(DepthActivity.new(this, AppConfig.url.myPage.getOrCompletion(), "마이쇼핑"))
    }

    /**
     * The script is queued on this page's fragment to run after its load, not on the home screen
     * that was just pushed.
     */
    private fun goRecent() {
        val bundle = Bundle()
        bundle.putSerializable("Next", HomeActivity.TargetScreen.RECENT)
        push(HomeActivity.clear(this, bundle = bundle))

        webViewFragment?.callJSAfterLoad(JsCallbackMessages.recentlyScript())
    }

    private fun goOrder() {
        push(DepthActivity.new(this, AppConfig.url.delivery.getOrCompletion(), "주문배송"))
    }

    /**
     * Does nothing when the configured URL is null or empty.
     */
    private fun goOTT() {
        val kplayy = AppConfig.url.kplayy
        if (!kplayy.isNullOrEmpty()) {
            push(DepthActivity.new(this, AppConfig.url.kplayy.getOrCompletion(), "OTT", DepthActivity.PageType.OTT), true)
        }
    }

    override fun isBottomBarShow(isShow: Boolean) {
    }

    override fun isMenuBarShow(isShow: Boolean) {
    }

    override fun loadUrl(title: String, url: String, isForced: Boolean) {
    }

    override fun setBrdTooltip(msg: String) {
        getBottomBar().showOnAirText(msg)
    }

    /**
     * 500ms 이내의 연속 클릭은 무시한다.
     */
    fun onClickLimited(): Boolean {
        // With lastClickTime 1000 and now 1300, the difference is 300, which is less than 500, so
        // it returns false. The time is still updated, so taps every 300 ms keep being rejected.
        val now = SystemClock.elapsedRealtime()
        val difference = now - lastClickTime
        val result = difference >= 500L
        lastClickTime = now

        return result
    }

    fun initUi() {
        // The bars' pages are the line's ui data, which only the home loads otherwise.
        HomeActivity.loadUi()
        // The content view is inflated once, so an existing layout is not replaced.
        if (!::binding.isInitialized) {
            binding = PresentBinding.inflate(layoutInflater)
            setContentView(binding.root)
        }

        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val operator = telephonyManager.simOperator
        // The SIM operator string picks a source name and a code. For example, "45005" gives
        // ("sk", "100195"), and an empty or unlisted operator falls to ("unknown", "100197").
        val carrier = when (operator) {
            "45002", "45004", "45008" -> {
                "kt" to "100038"
            }
            "45003", "45005" -> {
                "sk" to "100195"
            }
            "45006" -> {
                "lgu" to "100196"
            }
            else -> {
                "unknown" to "100197"
            }
        }

        // The carrier pair fills utm_source and with_code, and the other three parameters are
        // fixed.
        val params = mapOf("utm_campaign" to "chattingplus", "utm_source" to carrier.first, "utm_medium" to "owned", "with_code" to carrier.second)

        // The same code is stored in a cookie as well as put in the query.
        CookieHelper.saveWithCode(carrier.second)

        val uri = Uri.parse(UrlConfig.presentUrl()).addParams(params)

        Logger.d("PresentActivity:initUi newUri $uri")

        val fragment = WebViewFragment.new(uri.toString())

        fragment.setLoadHandler { _, isShow ->
            binding.loadingView.show(isShow)
        }

        fragment.setAction {
            when (it) {
                is WebViewFragment.Action.ToolbarVisibleAction -> {
                    getBottomBar().isShow = it.isVisible()
                }
                is WebViewFragment.Action.TopbarVisibleAction -> {
                    // The safe cast means other layout params still get the visibility change but
                    // no scroll flags.
                    val params = binding.topBar.layoutParams as? AppBarLayout.LayoutParams

                    if (it.isVisible()) {
                        // When visible, the top bar scrolls off, comes back on any downward scroll
                        // and snaps. When hidden, it is both non-scrolling and GONE.
                        params?.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                        binding.topBar.visibility = View.VISIBLE
                    } else {
                        params?.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
                        binding.topBar.visibility = View.GONE
                    }
                }
                is WebViewFragment.Action.AppBarOffsetAction -> {
                    // Each AppBarOffsetAction adds one more listener, and none are removed here.
                    binding.appBarLayout.addOnOffsetChangedListener(it.listener)
                }
                is WebViewFragment.Action.ReadyAction -> {
                    // The field, not the local fragment, is read, so the request goes to whichever
                    // fragment was stored last.
                    getBottomBar().setIsRequestOnAirText(true)
                    webViewFragment?.let { getBottomBar().requestOnAirText(it) }
                }
            }
        }

        // The field is assigned after replace, so the navigation helpers see the new fragment from
        // here on.
        replace(fragment, R.id.container)
        webViewFragment = fragment

        binding.topBar.visible = true
        binding.topBar.title = ""
        binding.topBar.action = {
            when (it) {
                is TopBar.Action.BackAction -> pop()
                is TopBar.Action.PushWithHomeCheckAction -> {
                    push(DepthActivity.new(this, it.url, it.title))
                    checkBaseActivityIsHome(this)
                }
                is TopBar.Action.PushAction -> push(DepthActivity.new(this, it.url, it.title))
                is TopBar.Action.HomeAction -> goHome()
                is TopBar.Action.PopAction -> pop()
            }
        }

        bottomBarLazy.value.apply {
            isShow = true
            // The click limiter gates every bar action, including unmatched ones, so any tap
            // resets the 500 ms window.
            action = {
                if (onClickLimited())
                    when (it) {
                        is BottomFragment.Action.HomeAction -> goHome()
                        is BottomFragment.Action.MyAction -> goMyPage()
                        is BottomFragment.Action.OrderAction -> goOrder()
                        is BottomFragment.Action.RecentAction -> {
                            // When goHome is false the script runs in this page's fragment and no
                            // screen is pushed.
                            if (it.goHome)
                                goRecent()
                            else
                                fragment.callJS(it.script)
                        }
                        is BottomFragment.Action.OttAction -> goOTT()
                        is BottomFragment.Action.MsAction -> webViewFragment?.let { goOnAir(it) }
                        else -> {}
                    }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("Present:onActivityResult requestCode $requestCode, resultCode $resultCode")

        // Pushed screens can return an "action" string that names a navigation. Missing data, a
        // missing extra or an unknown value matches no branch.
        when (data?.getStringExtra("action").orEmpty()) {
            "goHome" -> goHome()
            "goOTT" -> goOTT()
            "goLiveK" -> webViewFragment?.let { goOnAir(it) }
            "goOrder" -> goOrder()
            "goMyPage" -> goMyPage()
            "goRecent" -> goRecent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration comes before the early return for chat intents, so the unregister in
        // onDestroy always has a matching registration.
        ContextCompat.registerReceiver(this, receiver, IntentFilter("action.chatting.result"), ContextCompat.RECEIVER_NOT_EXPORTED)

        if (checkChatIntent(intent))
            return

        // A saved "Start" of true skips the intro. Otherwise the UI is built later in
        // handleIntroResult.
        if (savedInstanceState?.getBoolean("Start", false) == true)
            initUi()
        else
            startIntro()

        Logger.d("Present:onCreate callingActivity ${callingActivity?.className}")

        intent.extras?.let { bundle ->
            bundle.keySet().forEach {
                Logger.d("Present:onCreate intent.extras key $it value ${bundle[it]}")
            }

            // Only the first number in the list is kept, and an empty or missing list leaves the
            // previous value.
            val phoneNumbers = bundle.getStringArrayList("EXTRA_KEY_PHONE_NUMBER")

            if (phoneNumbers != null && phoneNumbers.size > 0) {
                phoneNumber = phoneNumbers[0]
            }

            Logger.d("Present:onCreate phoneNumber $phoneNumber")
        }

        // A non-null status response sends a local start or stop broadcast, chosen by
        // broadcastingNow. setAlarm runs even when the response is null.
        compositeDisposable.add(ForegroundPlayer.getInstance().getLiveBroadcastStatus { res: GetLiveBroadcastStatusResponse? ->
            res?.let {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(
                        if (ForegroundPlayer.getInstance().broadcastingNow()) "b.action.live.broadcast.mlstart"
                        else "b.action.live.broadcast.mlstop"
                ))
            }

            ForegroundPlayer.getInstance().setAlarm(this)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared flag comes before the process check, so other readers see this
        // screen as not started.
        isStart = false
        unregisterReceiver(receiver)

        // With no home screen started, the whole process ends instead of leaving a process without
        // any started screen.
        if (!HomeActivity.isStart) {
            exitProcess(0)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Only the chat check runs, and getIntent still returns the original intent.
        checkChatIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("Start", isStart)
    }

    /**
     * The fields are shared process-wide. isStart stays true from an OK intro until onDestroy, and
     * phoneNumber stays set until a later launch replaces it.
     */
    companion object {
        @get:JvmName("started")
        var isStart = false
        @get:JvmName("phoneNumber")
        var phoneNumber: String? = null

        fun isStart() = isStart

        fun getPhoneNumber() = phoneNumber

        /**
         * CLEAR_TOP together with SINGLE_TOP reuses an existing instance, which then receives the
         * intent in onNewIntent and not in onCreate.
         */
        fun new(context: Context, smsMessage: String = ""): Intent {
            Logger.d("Present:new context $context, smsMessage $smsMessage")
            return Intent(context, PresentActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("Sms", smsMessage)
        }
    }
}
