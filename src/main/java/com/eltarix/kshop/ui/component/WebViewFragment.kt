/*
 * Shows one shop web page in a pull-to-refresh nested WebView and connects it to the native screen
 * around it. onCreate reads the "URL" argument, registers the refresh receiver, the
 * activity-result launchers and the message handler; onCreateView then wires the WebViewClient and
 * WebChromeClient actions, the download listener and every JavaScript bridge from scriptList. The
 * first visible onResume loads the start URL with extra headers, and startLoadingTimer and
 * stopLoadingState report the loading state through loadHandler. Bridge calls arrive off the main
 * thread, so UI changes go through uiHandler messages, post or runOnUiThread, and replies go back
 * to the page through callJS. The host must call setHome, setAction, setLoadHandler and
 * setScriptList before the view is created, because onCreateView reads them.
 */
package com.eltarix.kshop.ui.component

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.viewpager.widget.ViewPager

import analytics.AnalyticsHelper
import app.analytics.AnalyticsBridge

import com.appsflyer.AppsFlyerLib
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.gson.Gson
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.eltarix.kshop.R
import config.AppConfig
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.core.DeviceIdProvider
import com.eltarix.kshop.core.JsCallbackMessages
import com.eltarix.kshop.core.PermissionHelper
import com.eltarix.kshop.core.ShareHelper
import com.eltarix.kshop.ui.component.webview.BaseWebChormeClient
import com.eltarix.kshop.ui.component.webview.BaseWebViewClient
import com.eltarix.kshop.ui.component.webview.NestedWebView
import com.eltarix.kshop.ui.component.webview.PullToRefreshNestedWebView
import com.eltarix.kshop.ui.detail.DepthActivity
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.present.PresentActivity
import com.eltarix.kshop.SettingActivity
import com.mitetix.nstation.ui.activity.NStationActivity
import com.tosspayments.android.auth.interfaces.BrandPayAuthWebManager

import common.SwipeableViewPager

import controller.WebViewControllable

import databinding.WebViewBinding

import extensions.areNotificationEnabled
import extensions.callJS
import extensions.default
import extensions.getIntent
import extensions.getMarketIntent
import extensions.getOrCompletion
import extensions.getQueryParameter
import extensions.getScheme
import extensions.goOnAir
import extensions.AppVersionUtil.initNStation
import extensions.isFinishing
import extensions.isPackageInstall
import extensions.DialogUtils.pop
import extensions.DialogUtils.push
import extensions.showAlert
import extensions.showSingleAlert
import extensions.toYn


import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import logging.Logger
import logging.Logger.Companion.d
import logging.Logger.Companion.i
import logging.Logger.Companion.w

import model.OcrResult
import model.ResultWrapper

import org.json.JSONException
import org.json.JSONObject

import util.CookieHelper
import utils.NetworkUtil

import v4.DeepLinkHandler
import com.eltarix.kshop.ui.fragment.ScrollAwareFragment
import com.eltarix.kshop.ui.listener.PausableContent
import webtools.WebViewAugmenter

/**
 * Acts as the click listener for the two network-error buttons. The PausableContent and
 * ScrollAwareFragment overrides near the end let a tab host run scripts, restart the page and pass
 * the app bar offset.
 */
class WebViewFragment : Fragment(), View.OnClickListener, PausableContent, ScrollAwareFragment {

    /** The bottom bar's tabs that show a page of their own. */
    enum class TabType { HOME, RECENT }

    /**
     * Events sent to actionListener. ReadyAction is sent once, at the end of onCreateView.
     * AppBarOffsetAction is sent twice there, with listeners the host attaches to its app bar.
     * ToolbarVisibleAction comes from handler message 2 and TopbarVisibleAction from message 3.
     */
    sealed interface Action {
        class ReadyAction : Action
        class AppBarOffsetAction(val listener: AppBarLayout.OnOffsetChangedListener) : Action
        class ToolbarVisibleAction(private val visible: Boolean) : Action {
            fun isVisible(): Boolean = visible
        }
        class TopbarVisibleAction(private val visible: Boolean) : Action {
            fun isVisible(): Boolean = visible
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so error-panel updates made after the view
     * is destroyed have no effect.
     */
    private var binding: WebViewBinding? = null

    /**
     * Has to be set before onCreateView, or the offset listeners and ReadyAction sent there reach
     * no one.
     */
    private var actionListener: ((Action) -> Unit)? = null

    /**
     * Called with (index, isLoading) each time loading starts or stops, and once more in onResume
     * before the start URL is loaded.
     */
    private var loadHandler: ((Int, Boolean) -> Unit)? = null
    /**
     * Three-second timer from startLoadingTimer. It is disposed when loading stops and in
     * onDestroy.
     */
    private var loadingDisposable: Disposable? = null
    /**
     * One-second timer that turns the retry button back on after a tap.
     */
    private var netErrorRetryDisposable: Disposable? = null

    /**
     * Stays -1 until setIndex is called. onPageFinished treats index 1 as the recent-items tab
     * when HomeActivity.openRecent is set.
     */
    private var index: Int = -1
    /**
     * Starts as true, so callJS with isCompleteCall set is dropped until the first load stops, and
     * callJSAfterLoad with isAfterLoad queues its script until then.
     */
    private var isLoading = true
    /**
     * Read in onCreateView to size the retry button and hide the cancel button, so it has to be
     * set before the view exists.
     */
    private var homeMode = false
    /**
     * Pairs of a bridge object and the JavaScript name it is exposed under. onCreateView adds each
     * pair to the web view. new() appends the fragment's own JsBridge as "KshopBridge".
     */
    private var scriptList: List<Pair<Any, String>> = emptyList()

    /**
     * Only stored and returned here, for callers outside this class.
     */
    private var errorAlert: AlertDialog? = null

    private var viewPager: ViewPager? = null

    /**
     * Taken from the binding in onCreateView. setWebView can replace it, and then every load,
     * callJS and back step goes to the new view.
     */
    internal var webView: NestedWebView? = null
    private var pullToRefreshView: PullToRefreshNestedWebView? = null
    /**
     * Taken from the "URL" argument in onCreate. It is the first page loaded, the target of
     * onHomeSelected, and the base that refresh and loadUrl compare the current page against.
     */
    private var startUrl: String? = null
    //SwipeableViewPager에서 사용
    private var viewPagerSwipeable: Boolean = true

    /**
     * True while the app bar is collapsed by less than half its scroll range. It is updated by the
     * second offset listener sent from onCreateView.
     */
    private var topBarExtended: Boolean = true

    /**
     * Name of the page callback that sendDevicePushResult answers. The "Cb" bridge methods set it,
     * the other push methods clear it, and it is reset to empty after each reply.
     */
    internal var devicePushCallback: String = ""

    /**
     * Opened to system notification settings by callers outside this class. On return it stores
     * the notification state and turns push on if notifications are enabled.
     */
    internal var settingsResultLauncherOff: ActivityResultLauncher<Intent>? = null
    /**
     * On return from settings, it answers the page's saved push callback, but only if
     * notifications are now enabled.
     */
    internal var settingsResultLauncherOn: ActivityResultLauncher<Intent>? = null
    /**
     * Receives the card OCR screen's result and passes it to the page as JSON.
     */
    internal var ocrResultLauncher: ActivityResultLauncher<Intent>? = null

    //bitmap 파일 업로드
    private var uploadCallback: ValueCallback<Uri>? = null
    /**
     * Saved by ChromeClientAction.onImageSelector and given its result in onActivityResult under
     * request code 2.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Uri a camera capture may have been written to. It is used when the chooser returns RESULT_OK
     * without an Intent.
     */
    private var cameraImageUri: Uri? = null

    /**
     * Created in onCreate on the main thread. Bridge methods run on a WebView thread, so they send
     * numbered messages here and the view changes happen on the main thread.
     */
    private var uiHandler: Handler? = null
    /**
     * Delay before sendToMessage after a gift result. onPause disposes it and calls sendToMessage
     * right away.
     */
    private var presentDisposable: Disposable? = null
    /**
     * Created in onCreate only when the start URL contains "/biometricPage" or biometric
     * permission is already stored. Its script callback loads each returned script into the web
     * view.
     */
    private var npaySDKBioPay: BrandPayAuthWebManager? = null
    /**
     * Set together with giftTemplate by setGiftResult and cleared after the result broadcast is
     * sent.
     */
    private var giftPhoneNumber: String? = null
    private var giftTemplate: String? = null
    /**
     * Set only by refreshReceiver. The next visible onResume reloads a page that is already loaded
     * and clears the flag. While it is set, callJSAfterLoad keeps its script for the next page
     * finish.
     */
    private var forceReload: Boolean = false
    /**
     * Holds only one script; a newer one replaces an older one that has not run. onPageFinished
     * runs and clears it.
     */
    private var pendingScript: String? = null

    @SuppressLint("JavascriptInterface")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Everything else in this method reaches the views through this binding, so it is inflated
        // first.
        binding = WebViewBinding.inflate(inflater, container, false)
        var pullToRefresh: PullToRefreshNestedWebView? = null
        var webView: NestedWebView? = null
        // The web view sits inside the pull-to-refresh layout, so both come from the same binding
        // child. A missing child leaves both null and the later setup steps are skipped.
        binding?.pullToRefresh?.let {
            pullToRefresh = it
            webView = it.webView
            webView?.let { view ->
                WebViewAugmenter.augmentWebView(view, inflater.context)
            }
        }

        // The retry button is 165 dp wide in home mode and 135 dp otherwise.
        // CookieHelper.dpToPixel converts the width to pixels.
        binding?.netErrorRetry?.run {
            setOnClickListener(this@WebViewFragment)
            (layoutParams as ConstraintLayout.LayoutParams)
                .width = CookieHelper.dpToPixel(if (homeMode) 165 else 135)
        }
        // The cancel button goes back through the activity (see onClick), and it is hidden in home
        // mode.
        binding?.netErrorCancel?.run {
            setOnClickListener(this@WebViewFragment)
            visibility = if (homeMode) View.GONE else View.VISIBLE
        }

        // When scrolling starts, a visible bottom bar hides; when it stops, the bar is shown
        // again. Both steps run only while the bottom fragment reports isShow true. Both use the
        // bottom_bar_duration integer as the animation length.
        webView?.scrollStartStopCallback = (object : NestedWebView.StartStopCallback {
            override fun onStart() {
                // requireActivity throws if the fragment is detached by the time scrolling is
                // reported. The catch logs this and skips the bottom bar change.
                try {
                    val bottomFragment: BottomFragment? =
                        requireActivity().supportFragmentManager
                            .findFragmentById(R.id.bottomContainer) as? BottomFragment
                    if (bottomFragment?.isShow == true) {
                        bottomFragment.hideBottomBar(resources.getInteger(R.integer.bottom_bar_duration).toLong())
                    }
                } catch (e: Exception) {
                    Logger.e("WebViewFragment onCreateView StartStopCallback onStart", e)
                }
            }

            override fun onStop() {
                try {
                    val bottomFragment =
                        requireActivity().supportFragmentManager.findFragmentById(R.id.bottomContainer) as? BottomFragment?
                    if (bottomFragment?.isShow == true) {
                        bottomFragment.showBottomBar(resources.getInteger(R.integer.bottom_bar_duration).toLong())
                    }
                } catch (e: Exception) {
                    Logger.e("WebViewFragment onCreateView StartStopCallback onStop", e)
                }
            }
        })
        // Stored in the fields only now; everything from here on, including the client actions and
        // callJS, uses the fields.
        this.webView = webView
        pullToRefreshView = pullToRefresh
        //밀어서 새로고침
        pullToRefreshView?.setOnRefreshListener {
            refresh()
        }

        val activity = requireActivity()
        // The OTT page type of DepthActivity gets a dark background behind the web view and a
        // white pull-to-refresh label and icon.
        if (activity is DepthActivity) {
            if (activity.type == DepthActivity.PageType.OTT) {
                pullToRefreshView?.background =
                    ColorDrawable(ResourcesCompat.getColor(resources, R.color.color_2A2A2A, null))
                this.webView?.setBackgroundColor(Color.TRANSPARENT)
                this.webView?.background =
                    ColorDrawable(ResourcesCompat.getColor(resources, R.color.color_2A2A2A, null))
                pullToRefreshView?.findViewById<TextView?>(R.id.pull_to_refresh_text)
                    ?.setTextColor(Color.WHITE)
                pullToRefreshView?.findViewById<ImageView?>(R.id.pull_to_refresh_image)
                    ?.setColorFilter(Color.WHITE)
            }
        }

        // The pull view's own offset listener goes first. The second listener recomputes
        // topBarExtended: with a total scroll range of 200, offset -80 gives 100 > 80, which is
        // true; offset -120 gives 100 > 120, which is false.
        this.pullToRefreshView?.let {
            actionListener?.invoke(Action.AppBarOffsetAction(it.appBarListener))
        }
        actionListener?.invoke(Action.AppBarOffsetAction(AppBarLayout.OnOffsetChangedListener { layout: AppBarLayout?, offset: Int ->
            topBarExtended = layout!!.totalScrollRange / 2 > offset * -1
        }))

        // The web view keeps a reference back to this fragment and then gets its default settings
        // from the default() extension.
        this.webView?.webViewFragment = this@WebViewFragment
        this.webView?.default()
        val clientWebView = this.webView
        val clientPullToRefresh = this.pullToRefreshView
        // The web client is only set when both views exist. Its last argument tells the client
        // whether the host is HomeActivity.
        if (clientWebView != null && clientPullToRefresh != null) {
            clientWebView.webViewClient = BaseWebViewClient(
                WebViewClientAction(),
                clientWebView,
                clientPullToRefresh,
                getActivity() is HomeActivity
            )
        }
        this.webView?.webChromeClient =
            BaseWebChormeClient(ChromeClientAction(), getActivity())
        // Downloads are dropped when the fragment has no activity or the URL is null. Otherwise
        // storage permission is checked first and DownloadFileAction gets the URL.
        this.webView?.setDownloadListener { url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long ->
            if (getActivity() == null) {
                return@setDownloadListener
            }
            val activity = requireActivity()
            PermissionHelper.checkPermissions(
                activity,
                "storage",
                DownloadFileAction(url ?: return@setDownloadListener, this@WebViewFragment)
            )
        }

        // Objects added with addJavascriptInterface are exposed to pages loaded after the call, so
        // all bridges are added here, before onResume loads the first page.
        scriptList.forEach {
            this.webView?.addJavascriptInterface(it.first, it.second)
        }

        // Adds the biometric pay manager's own interface, if onCreate created one, and an
        // AnalyticsBridge under "kshopgascriptAndroid".
        this.webView?.apply {
            npaySDKBioPay?.addJavascriptInterface(this)
            addJavascriptInterface(AnalyticsBridge(), "kshopgascriptAndroid")
        }

        this.webView?.requestFocus()

        // Sent last, so the listener gets a web view that already has its clients and bridges.
        actionListener?.invoke(Action.ReadyAction())
        // Non-null here because the binding was inflated at the start of this method.
        return binding!!.root
    }

    fun getErrorAlert(): AlertDialog? = errorAlert

    fun isHome() = homeMode

    fun getViewPager(): ViewPager? = viewPager

    fun getStartUrl(): String? = startUrl

    fun getPullToRefreshView() = pullToRefreshView

    fun getIndex() = index

    fun getScriptList() = scriptList

    fun getTopBarExtended() = topBarExtended

    fun setErrorAlert(error: AlertDialog?) {
        errorAlert = error
    }

    fun setHome(home: Boolean) {
        this.homeMode = home
    }

    fun setViewPager(viewPager: ViewPager?) {
        this.viewPager = viewPager
    }

    /**
     * Must be called before onCreateView; pairs added later are never passed to
     * addJavascriptInterface by this class.
     */
    fun setScriptList(list: List<Pair<Any, String>>) {
        scriptList = list
    }

    fun setLoadingDisaposable(disposable: Disposable?) {
        loadingDisposable = disposable
    }

    fun setNetErrorRetryDisposable(disposable: Disposable?) {
        netErrorRetryDisposable = disposable
    }

    fun setLoadHandler(handler: ((Int, Boolean) -> Unit)?) {
        loadHandler = handler
    }

    fun setAction(listener: ((Action) -> Unit)?) {
        actionListener = listener
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    fun setStartUrl(startUrl: String?) {
        this.startUrl = startUrl
    }

    fun getWebView(): NestedWebView? = webView

    /**
     * Replacing the view does not move the clients or bridges that onCreateView set on the old
     * one.
     */
    fun setWebView(nestedWebView: NestedWebView?) {
        webView = nestedWebView
    }

    fun setPullToRefreshView(view: PullToRefreshNestedWebView?) {
        pullToRefreshView = view
    }

    /**
     * Does nothing until onCreateView has set pullToRefreshView.
     */
    fun setRefreshMode(mode: PullToRefreshBase.Mode) {
        pullToRefreshView?.setMode(mode)
    }

    fun getAction(): ((Action) -> Unit)? = actionListener

    fun getNetErrorRetryDisposable(): Disposable? = netErrorRetryDisposable

    fun getLoadingDisaposable(): Disposable? = loadingDisposable

    fun getLoadHandler(): ((Int, Boolean) -> Unit)? = loadHandler

    fun setTopBarExtended(extended: Boolean) {
        this.topBarExtended = extended
    }

    /**
     * Runs before onCreateView. It reads the start URL, registers the refresh receiver and the
     * result launchers, and creates uiHandler, all of which the view code relies on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = false
        startUrl = arguments?.getString("URL")
        val filter = IntentFilter().apply {
            addAction(ACTION_REFRESH_WEBVIEW)
        }
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment instance, not its view.
        ContextCompat.registerReceiver(
            requireContext(),
            refreshReceiver,
            filter,
            ContextCompat.RECEIVER_EXPORTED
        )

        // registerForActivityResult throws IllegalStateException when it is called too late in the
        // lifecycle. Each catch logs a warning and leaves that launcher null.
        try {
            // The current notification state is always saved when it can be read. Push is only
            // turned on when the state is enabled.
            settingsResultLauncherOff =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
                    val areNotificationEnabled = activity?.let { areNotificationEnabled(it) }
                    d("settingsResultLauncherOff registerForActivityResult areNotificationEnabled $areNotificationEnabled")
                    areNotificationEnabled?.let {
                        AppPreferences.getInstance().setPermissionNotifications(it)
                    }
                    if (areNotificationEnabled == true) {
                        enablePush()
                    }
                }
        } catch (e: IllegalStateException) {
            w("WebViewFragment onCreate settingsResultLauncherOff", e)
        }
        try {
            settingsResultLauncherOn =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
                    val areNotificationEnabled = activity?.let { areNotificationEnabled(it) }
                    d("settingsResultLauncherOn registerForActivityResult areNotificationEnabled $areNotificationEnabled")
                    if (areNotificationEnabled == true) {
                        sendDevicePushResult()
                    }
                }
        } catch (e: IllegalStateException) {
            w("WebViewFragment onCreate settingsResultLauncherOn", e)
        }

        try {
            // A RESULT_OK with "action.ocr.direct" tells the page to switch to manual input.
            // "action.ocr.result" sends status "1" with the number and validity, for example
            // {"status":"1","result":{...}}. Any other OK action sends nothing. A result that is
            // neither OK nor canceled sends status "0" with a null result, and a cancel sends
            // nothing.
            ocrResultLauncher =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                    w("WebViewFragment ocrResultLauncher ${result?.resultCode}")
                    val resultCode = result?.resultCode
                    if (resultCode == Activity.RESULT_OK) {
                        when (result.data?.action) {
                            "action.ocr.direct" -> {
                                webView?.let { callJS(JsCallbackMessages.goDirectInput()) }
                            }
                            "action.ocr.result" -> {
                                val number = result.data?.getStringExtra("extra.ocr.number")
                                val validity = result.data?.getStringExtra("extra.ocr.validity")
                                val r = ResultWrapper(
                                    status = "1",
                                    result = OcrResult(number, validity)
                                )
                                val json = Gson().toJson(r)
                                webView?.let { callJS(JsCallbackMessages.callBackOCRCard(json)) }
                            }
                            else -> {
                            }
                        }
                    } else if (resultCode != Activity.RESULT_CANCELED) {
                        val r = ResultWrapper(
                            status = "0",
                            result = null
                        )
                        val json = Gson().toJson(r)
                        webView?.let { callJS(JsCallbackMessages.callBackOCRCard(json)) }
                    }
                }
        } catch (e: IllegalStateException) {
            w("WebViewFragment onCreate ocrResultLauncher", e)
        }

        //OTT 생체 인증
        if ((startUrl?.contains("/biometricPage") == true)
            || AppPreferences.getInstance().isPermissionBio) {

            // The manager is created here and its JavaScript interface is added in onCreateView,
            // so it exists before the first page loads.
            npaySDKBioPay = BrandPayAuthWebManager(requireActivity())
            npaySDKBioPay?.setCallback(object : BrandPayAuthWebManager.Callback {
                    override fun onPostScript(script: String) {
                        webView?.loadUrl(script)
                    }
                })
        }

        // Message codes: 1 switches pull-to-refresh and ViewPager swiping together; 2 switches
        // nested scrolling, tells the host to show or hide the toolbar, and replies to the page; 3
        // tells the host to show or hide the top bar; 4 switches pull-to-refresh and nested
        // scrolling. arg1 1 enables, 0 disables, and any other value changes nothing.
        uiHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    1 -> {
                        // JS 이벤트를 수신했을 때
                        if (msg.arg1 == 1) {
                            // 스크롤 허용
                            pullToRefreshView?.setMode(PullToRefreshBase.Mode.PULL_FROM_START)
                            // Goes through the forced variant so the saved swipe flag changes too,
                            // and later viewPagerEnable calls follow it.
                            viewPagerControllForced(true)
                        } else if (msg.arg1 == 0) {
                            // 스크롤 비허용
                            pullToRefreshView?.setMode(PullToRefreshBase.Mode.DISABLED)
                            viewPagerControllForced(false)
                        }
                    }

                    // The toolbarControlledResult reply is sent whatever arg1 is, even when
                    // neither branch ran.
                    2 -> {
                        if (msg.arg1 == 1) {
                            webView?.setNestedScrollingEnabled(true)
                            actionListener?.invoke(Action.ToolbarVisibleAction(true))
                        } else if (msg.arg1 == 0) {
                            webView?.setNestedScrollingEnabled(false)
                            actionListener?.invoke(Action.ToolbarVisibleAction(false))
                        }

                        // JS 요청 결과를 응답
                        callJS(JsCallbackMessages.toolbarControlledResult())
                    }

                    3 -> {
                        if (msg.arg1 == 1) {
                            actionListener?.invoke(Action.TopbarVisibleAction(true))

                        } else if (msg.arg1 == 0) {
                            actionListener?.invoke(Action.TopbarVisibleAction(false))
                        }
                    }
                    4 -> {
                        // JS 이벤트를 수신했을 때
                        if (msg.arg1 == 1) {
                            // 스크롤 허용
                            pullToRefreshView?.setMode(PullToRefreshBase.Mode.PULL_FROM_START)
                            webView?.setNestedScrollingEnabled(true)
                        } else if (msg.arg1 == 0) {
                            // 스크롤 비허용
                            pullToRefreshView?.setMode(PullToRefreshBase.Mode.DISABLED)
                            webView?.setNestedScrollingEnabled(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the binding is cleared. webView and pullToRefreshView keep their references until
     * onCreateView assigns new ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The gift timer is cancelled and sendToMessage runs right away instead, so a finished gift is
     * still reported when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        presentDisposable?.dispose()
        sendToMessage()
        webView?.let {
            d("WebViewFragment:onPause index $index WebView.onPause()")
            it.onPause()
        }
    }

    /**
     * Lazy loading: the web view is resumed on every call, but the page is only touched when
     * userVisibleHint is true. A loaded page is reloaded only when forceReload is set or the error
     * panel is showing. A page that is not loaded gets the start URL.
     */
    override fun onResume() {
        super.onResume()

        webView?.let {
            // Only read for the log line below; the decision further down reads the controller
            // again.
            val loadSuccess = webViewController()?.isLoadSuccess()
            d("WebViewFragment:onResume index $index, userVisibleHint $userVisibleHint, isLoadSuccess $loadSuccess, forceReload $forceReload")
            it.onResume()
        }

        if (!userVisibleHint) {
            return
        }

        val item = webViewController()
        if (item?.isLoadSuccess() == true) {
            if (!forceReload && binding?.netErrorContainer?.visibility != View.VISIBLE) {
                return
            }
            forceReload = false

            reload()
        } else {
            forceReload = false

            // Reports the current loading state before loadUrl, which starts the loading timer and
            // reports again.
            loadHandler?.invoke(index, isLoading)
            loadUrl(startUrl)
        }

    }

    /**
     * Queues message 1 and message 2 with arg1 1: pull-to-refresh, ViewPager swiping and nested
     * scrolling are turned on, the host is told to show the toolbar, and the page gets the toolbar
     * reply.
     */
    fun initScrollAndToolbar() {
        uiHandler?.sendMessage(Message().apply {
            what = 1
            arg1 = 1
        })
        uiHandler?.sendMessage(Message().apply {
            what = 2
            arg1 = 1
        })
    }

    /**
     * With isCompleteCall set, a script sent while a load is in progress is dropped, not queued.
     * Without it, the script goes straight to the web view's callJS extension.
     */
    fun callJS(script: String, isCompleteCall: Boolean = false) {
        if (isCompleteCall && isLoading) {
            return
        }
        webView?.let { it.callJS(script) }
    }

    /**
     * With isAfterLoad, the script runs now if no load is in progress, otherwise it waits in
     * pendingScript. Without it, the script waits only while forceReload is set. A waiting script
     * runs in the next onPageFinished.
     */
    fun callJSAfterLoad(script: String, isAfterLoad: Boolean = false) {
        d("WebViewFragment:callJSAfterLoad script $script, isAfterLoad $isAfterLoad")

        if (isAfterLoad) {
            if (!isLoading) {
                webView?.let { it.callJS(script) }
            } else {
                pendingScript = script
            }
        } else {
            if (forceReload) {
                pendingScript = script
            } else {
                webView?.let { it.callJS(script) }
            }
        }
    }

    /**
     * Only works while viewPagerSwipeable is true. After viewPagerControllForced(false), a call
     * with true is ignored until a forced call turns swiping back on.
     */
    fun viewPagerEnable(enable: Boolean) {
        val swipeableViewPager = viewPager as? SwipeableViewPager
        if (viewPagerSwipeable && swipeableViewPager != null) {
            swipeableViewPager.setSwipeable(enable)
        }
    }

    /**
     * Sets the pager's swiping and the flag that viewPagerEnable checks, so page scripts outrank
     * later non-forced calls.
     */
    fun viewPagerControllForced(enable: Boolean) {
        val swipeableViewPager = viewPager as? SwipeableViewPager
        swipeableViewPager?.setSwipeable(enable)
        viewPagerSwipeable = enable
    }

    /**
     * A null or empty URL returns before the loading timer starts. Otherwise the loading state
     * starts even if the web view is null.
     */
    fun loadUrl(url: String?, isForced: Boolean = false) {
        if (url.isNullOrEmpty()) {
            return
        }
        startLoadingTimer()

        webView?.run {
            var targetUrl = url
            // A non-forced request for the start URL reloads the page already shown instead. For
            // example, if the view is on /item/5 and the start URL is /home, /item/5 is loaded
            // again. A forced request always loads the URL it is given.
            if (!isForced && this.url != null && url == startUrl) {
                if (this.url.toString() != url) {
                    targetUrl = this.url
                }
            }

            // Connection type is "L" on a cellular connection and "W" otherwise. The second header
            // is the y/n result of checking whether that package is installed. Attribution headers
            // are added only for values that are non-null.
            val headers = hashMapOf(
                "kshop-connection-type" to if (NetworkUtil.isCellularConnect(context)) "L" else "W",
                "kshop-kakaosetup-yn" to toYn(isPackageInstall("com.kakao.talk", context))
            )

            val stored = AppPreferences.getInstance()
            AppsFlyerLib.getInstance().getAppsFlyerUID(context)?.let { headers["af-id"] = it }
            stored.afStatus?.let { headers["af-status"] = it }
            stored.afMediaSource?.let { headers["af-media-source"] = it }
            stored.afCampaign?.let { headers["af-campaign"] = it }
            stored.afIsFirstLaunch?.let { headers["af-is-first-launch"] = it }

            d("WebviewFragment:loadUrl url $url, headers $headers")

            targetUrl?.let {
                // The WebView's own loadUrl with a header map, since this call is inside run on
                // the web view.
                loadUrl(it, headers)
            }
        }
    }

    /**
     * Cancels the loading and retry timers and drops unfinished traces. The receiver is
     * unregistered only while a context is still attached.
     */
    override fun onDestroy() {
        performanceTraceMap.clear()
        i("Firebase Performance map clear")

        netErrorRetryDisposable?.dispose()
        netErrorRetryDisposable = null

        loadingDisposable?.dispose()
        loadingDisposable = null

        context?.unregisterReceiver(refreshReceiver)

        super.onDestroy()
    }

    override
    /**
     * Request code 1 answers the single-Uri callback and clears it; a missing Intent or a result
     * other than OK sends null. Request code 2 answers the multi-Uri callback. For example, a pick
     * of three items in clipData sends three Uris, and OK with no Intent sends the camera Uri or
     * an empty array.
     */
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        if (requestCode == 1) {
            if (uploadCallback == null) return
            val result: Uri? =
                if (data == null || resultCode != Activity.RESULT_OK) null else data.data
            uploadCallback!!.onReceiveValue(result)
            uploadCallback = null
        } else if (requestCode == 2) {
            try {
                val result: Array<Uri>
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        //If there is not data, then we may have taken a photo
                        result = cameraImageUri?.let { arrayOf(it) } ?: arrayOf<Uri>()
                    } else if (data.clipData != null) {
                        val uris = mutableListOf<Uri>()
                        for (i in 0..<data.clipData!!.itemCount) {
                            uris.add(data.clipData!!.getItemAt(i).uri)
                        }
                        result = uris.toTypedArray()
                    } else {
                        // A single pick without clipData is parsed by the platform helper. A null
                        // result becomes an empty array, because the callback is given an array in
                        // every branch.
                        result = WebChromeClient.FileChooserParams.parseResult(resultCode, data) ?: arrayOf<Uri>()
                    }
                } else {
                    result = arrayOf()
                }
                filePathCallback?.onReceiveValue(result)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override
    /**
     * Cancel goes back through the activity. Retry is disabled and reloads the page; a one-second
     * timer turns the button back on, but only if the fragment still has a context.
     */
    fun onClick(j: View?) {
        i("WebViewFragment:onClick ${j?.id?.toString()}")

        when (j?.id) {
            R.id.netErrorCancel -> {
                (activity as? ComponentActivity)?.onBackPressed()
            }

            R.id.netErrorRetry -> {
                j.isEnabled = false

                netErrorRetryDisposable?.dispose()
                netErrorRetryDisposable =
                    Flowable.timer(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { i("WebViewFragment:onClick subscribe context $context"); if (context != null) j.isEnabled = true }

                reload()
            }
        }
    }

    /**
     * Starts the loading state before the reload, so the loading indicator covers it and is
     * cleared after three seconds at most.
     */
    fun reload() {
        startLoadingTimer()
        webView?.reload()
    }

    /**
     * Without force, the page currently shown is reloaded instead of the start URL. A page whose
     * URL contains "orderComplete" is reloaded in place without new headers. The pull indicator is
     * closed right away, without waiting for the page to finish.
     */
    fun refresh(isForced: Boolean = false) {
        var targetUrl = startUrl

        if (!isForced && webView?.url != null) {
            if (webView?.url.toString() != startUrl) {
                targetUrl = webView?.url
            }
        }

        if (webView?.url != null && webView?.url.toString().contains("orderComplete")) {
            webView?.reload()
        } else {
            loadUrl(targetUrl, isForced)
        }

        pullToRefreshView?.onRefreshComplete()
    }

    /**
     * Passes the saved callback name to the page and then clears it, so each callback is answered
     * once.
     */
    internal fun sendDevicePushResult() {
        webView?.let { callJS(JsCallbackMessages.setDevicePushResult(devicePushCallback)) }
        devicePushCallback = ""
    }

    /**
     * If isGiftOrderReady, it broadcasts "action.chatting.result" with the template, clears both
     * gift fields, and finishAffinity closes this activity and the ones below it in its task.
     */
    fun sendToMessage() {
        i("WebViewFragment:sendToMessage isGiftComplete ${isGiftOrderReady()}")

        if (isGiftOrderReady()) {
            activity?.let {
                val template = giftTemplate

                Intent("action.chatting.result").apply {
                    putExtra("extra.chatting.result.text", template)
                }
                    .also { intent: Intent? ->
                        activity?.applicationContext?.sendBroadcast(intent)
                    }

                giftPhoneNumber = null
                giftTemplate = null
                it.finishAffinity()
            }
        }
    }

    /**
     * Turns push and ad push on together. PushStatusAlert gets the result.
     */
    fun enablePush() {
        activity?.let {
            DeviceIdProvider.setPush(
                context = it,
                isPush = true,
                isAd = true,
                callback = PushStatusAlert(activity = it, fragment = this)
            )
        }
    }

    /**
     * Returns true when the web view had history and went back, so the caller knows whether the
     * back press was used.
     */
    fun goGack(): Boolean {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        }
        return false
    }

    /**
     * Shown only when a context is attached. Confirming hands off to OpenAppDetailsAction.
     */
    private fun showPermissionDialog() {
        activity?.let {
            showAlert(
                R.string.permission_media_content,
                "확인",
                "취소",
                OpenAppDetailsAction(activity = it, fragment = this)
            )
        }
    }

    /**
     * Each call restarts a three-second timer. If the load has not finished when it fires,
     * stopLoadingState ends the loading state anyway, so the indicator never stays on longer than
     * three seconds after the last start.
     */
    private fun startLoadingTimer() {
        isLoading = true
        loadHandler?.invoke(index, isLoading)

        loadingDisposable?.dispose()
        loadingDisposable =
            Flowable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    d("rx loading subscribe isLoading : $isLoading, it : $it")
                    if (isLoading) {
                        stopLoadingState()
                    }
                }
    }

    // The nested web view reports and keeps the page load state
    private fun webViewController(): WebViewControllable? = webView

    // True when a gift was completed for the phone number the present screen was opened with
    private fun isGiftOrderReady(): Boolean {
        // Requires the present screen to be running and both gift fields to be non-empty. Then the
        // stored number is compared with the present screen's number, ignoring case.
        if (PresentActivity.isStart()
            && !giftPhoneNumber.isNullOrEmpty()
            && !giftTemplate.isNullOrEmpty()
        ) {
            return giftPhoneNumber.equals(PresentActivity.getPhoneNumber(), ignoreCase = true)
        }
        return false
    }

    companion object {
        /**
         * The only action refreshReceiver is registered for.
         */
        const val ACTION_REFRESH_WEBVIEW = "local.action.refresh.webview"

        val IN_INTERPOLATOR: LinearOutSlowInInterpolator = LinearOutSlowInInterpolator()
        val OUT_INTERPOLATOR: FastOutLinearInInterpolator = FastOutLinearInInterpolator()

        /**
         * JsBridge is an inner class, so the bridge added here is bound to this fragment instance.
         * The "URL" argument becomes startUrl in onCreate.
         */
        fun new(url: String): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString("URL", url)
            fragment.setArguments(args)
            fragment.setScriptList(fragment.getScriptList() + Pair(fragment.JsBridge(), "KshopBridge"))
            return fragment
        }

        /** A tab's page of the oldest line's home (KShopHomeActivity): tab [id] on [url]. */
        @JvmStatic
        fun newInstance(id: String, url: String?): WebViewFragment = new(url.getOrCompletion()).apply { setIndex(id.toInt()) }
    }

    // As a tab of the oldest line's home: its scripts, its home button (the page's start again), and
    // the app bar's offset (a pull refreshes only below a fully shown app bar)
    override fun runScript(script: String) = callJS(script)

    /**
     * Forced, so the start URL is loaded even when another page is showing.
     */
    override fun onHomeSelected() = loadUrl(startUrl, true)

    /**
     * The pull view's flag is true only at offset 0, with the app bar fully shown.
     */
    override fun setScrollOffset(verticalOffset: Int) {
        pullToRefreshView?.topBarExtended = verticalOffset == 0
    }

    /**
     * When a tab becomes visible while the fragment is already resumed, onResume is run again so
     * its deferred first load or forced reload happens now.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            //LazyLoading 구현
            onResume()
        }
    }

    /**
     * Handles the chrome client's calls on this fragment's behalf: file choosing, custom views and
     * the video poster.
     */
    private inner class ChromeClientAction : BaseWebChormeClient.Action {
        override fun onImageSelector(
            chooserIntent: Intent,
            requestCode: Int,
            uploadCallback: ValueCallback<Uri>?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            cameraImageUri: Uri?,
        ) {
            // Both callbacks and the camera Uri are kept until onActivityResult gets the chooser's
            // result for the same request code.
            this@WebViewFragment.uploadCallback = uploadCallback
            this@WebViewFragment.filePathCallback = filePathCallback
            this@WebViewFragment.cameraImageUri = cameraImageUri
            this@WebViewFragment.startActivityForResult(chooserIntent, requestCode)
        }

        /**
         * Full-screen custom views are ignored in both of these overloads and in the hide
         * callback.
         */
        override fun onShowCustomView(
            view: View,
            requestedOrientation: Int,
            callback: WebChromeClient.CustomViewCallback,
        ) {
        }

        override fun onShowCustomView(
            view: View,
            callback: WebChromeClient.CustomViewCallback,
        ) {
        }

        override fun onHideCustomView() {

        }

        /**
         * A 10 by 10 ARGB_8888 bitmap starts fully transparent, so a video shows no default poster
         * image.
         */
        override fun getDefaultVideoPoster(): Bitmap? {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        }

        /**
         * 파일 업로드인 경우 파일 업로드 허용 메시지 표시
         */
        override fun onStoragePermissionDenied(filePathCallback: ValueCallback<Array<Uri>>?) {
            // The callback is given null, which ends the pending file-chooser request with no
            // files.
            this@WebViewFragment.filePathCallback = filePathCallback
            if (this@WebViewFragment.filePathCallback != null) this@WebViewFragment.filePathCallback!!.onReceiveValue(
                null
            )
            // On Android 13 and newer, the dialog is shown only when the stored ignore count is
            // exactly 2. On older versions, once no rationale would be shown, the first denial
            // only sets the stored flag and later denials show the dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (AppPreferences.getInstance().getMediaImagePermissionIgnoredCnt() == 2) {
                    showPermissionDialog()
                }
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity!!,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    val prefs = AppPreferences.getInstance()
                    if (!prefs.isStoragePermissionIgnored) {
                        prefs.isStoragePermissionIgnored = true
                    } else {
                        showPermissionDialog()
                    }
                }
            }
        }
    }

    /**
     * Methods the page calls through "KshopBridge". They run on a WebView thread, so the ones that
     * change views go through uiHandler, post or runOnUiThread.
     */
    inner class JsBridge {

        @JavascriptInterface
        fun logEvent(target: String, value: String?) {
            i("logEvent activity " + getActivity())
            i("logEvent:$target, jsonParams $value")

            getActivity()?.apply {
                AnalyticsHelper.sendWebAnalyticsEvent(target, value)
            }
        }

        @JavascriptInterface
        fun setUserProperty(target: String, value: String?) {
            i("setUserProperty activity " + getActivity())
            i("setUserProperty:$target, value $value")

            getActivity()?.apply {
                AnalyticsHelper.setUserProperty(target, value)
            }
        }

        /**
         * Copies each key of the JSON object into an ordered map and logs it as an event. For
         * example, {"price":100} becomes price→100. Malformed JSON throws JSONException back to
         * the call.
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        fun recordEvent(name: String, paramsString: String) {
            i("JavascriptInterface : recordEvent")
            val eventValues = LinkedHashMap<String, Any>()
            val json = JSONObject(paramsString)
            json.keys().forEach { key: String ->
                eventValues[key] = json.opt(key)!!
            }
            context?.also {
                AppsFlyerLib.getInstance()
                    .logEvent(it, name, eventValues, AppsFlyerLogListener())
            }
        }

        /**
         * The raw JSON from the page is passed to DeviceIdProvider.parseData.
         */
        @JavascriptInterface
        fun insider(jsonParams: String) {
            i("insider jsonParams: $jsonParams")
            DeviceIdProvider.parseData(jsonParams)
        }

        /**
         * Replies with the device UUID and two y/n flags read from preferences.
         */
        @JavascriptInterface
        fun getPushInfo() {
            i("JavascriptInterface : getPushInfo")
            webView?.let {
                val deviceId = DeviceIdProvider.getUUID()
                val stored = AppPreferences.getInstance()
                callJS(
                    JsCallbackMessages.getPushInfo(
                        deviceId,
                        if (stored.isPushEnable) "y" else "n",
                        if (stored.isMktPushEnable) "y" else "n"
                    )
                )
            }
        }

        /**
         * Like getPushInfo, but it also reports whether the system allows notifications (false
         * without an activity) and names the page callback to answer.
         */
        @JavascriptInterface
        fun getPushInfoCb(cb: String) {
            i("JavascriptInterface : getPushInfoCb: $cb")
            webView?.let {
                val deviceId = DeviceIdProvider.getUUID()
                val stored = AppPreferences.getInstance()
                val enable = getActivity()?.let { activity ->
                    areNotificationEnabled(activity)
                } ?: false
                callJS(
                    JsCallbackMessages.getPushInfoCb(
                        deviceId,
                        if (stored.isPushEnable) "y" else "n",
                        if (stored.isMktPushEnable) "y" else "n",
                        if (enable) "y" else "n",
                        cb
                    )
                )
            }
        }

        /**
         * Four entry points ask for notification permission, each with its own result class. The
         * plain ones clear devicePushCallback; the "Cb" ones store the page's callback for
         * sendDevicePushResult.
         */
        @JavascriptInterface
        fun setDevicePushAgree() {
            i("JavascriptInterface : setDevicePushAgree")
            devicePushCallback = ""
            getActivity()?.let {
                PermissionHelper.checkPermissionsNotifications(
                    it,
                    DevicePushPermissionResult(activity = it, fragment = this@WebViewFragment)
                )
            }
        }

        @JavascriptInterface
        fun setDevicePushAgreeCb(cb: String) {
            i("JavascriptInterface : setDevicePushAgreeCb: $cb")
            devicePushCallback = cb
            getActivity()?.let {
                PermissionHelper.checkPermissionsNotifications(
                    it,
                    DevicePushPermissionResultAlt(activity = it, fragment = this@WebViewFragment)
                )
            }
        }

        @JavascriptInterface
        fun setPushAgree() {
            i("JavascriptInterface : setPushAgree")
            devicePushCallback = ""
            getActivity()?.let {
                PermissionHelper.checkPermissionsNotifications(
                    it,
                    EnablePushPermissionResult(activity = it, fragment = this@WebViewFragment)
                )
            }
        }

        @JavascriptInterface
        fun setPushAgreeCb(cb: String) {
            i("JavascriptInterface : setPushAgreeCb: $cb")
            devicePushCallback = cb
            getActivity()?.let {
                PermissionHelper.checkPermissionsNotifications(
                    it,
                    EnablePushPermissionResultAlt(activity = it, fragment = this@WebViewFragment)
                )
            }
        }

        /**
         * toBoolean gives true only for "true" in any case; anything else stores false.
         */
        @JavascriptInterface
        fun setUserRegist(isRegist: String) {
            i("JavascriptInterface:setUserRegist isRegist $isRegist")
            try {
                AppPreferences.getInstance().isSignUpComplete = isRegist.toBoolean()
            } catch (e: Exception) {
            }
        }

        /**
         * Sends message 2: "true" in any case gives arg1 1, and any other string gives 0 and turns
         * the toolbar off.
         */
        @JavascriptInterface
        fun setToolbarActive(isActived: String) {
            i("JavascriptInterface : setToolbarActive $isActived")

            try {
                val bool = isActived.toBoolean()
                uiHandler?.sendMessage(Message().apply {
                    what = 2
                    arg1 = if (bool) 1 else 0
                })
            } catch (e: Exception) {
            }
        }

        /**
         * Sends message 3 with arg1 1 only for "true", in any case.
         */
        @JavascriptInterface
        fun setTopbarActive(isActived: String) {
            i("JavascriptInterface : setTopbarActive $isActived")

            try {
                val bool = isActived.toBoolean()
                uiHandler?.sendMessage(Message().apply {
                    what = 3
                    arg1 = if (bool) 1 else 0
                })
            } catch (e: Exception) {
            }
        }

        /**
         * Sends message 1, so the ViewPager's forced swiping follows pull-to-refresh.
         */
        @JavascriptInterface
        fun setScrollActive(isActived: String) {
            i("JavascriptInterface : setScrollActive $isActived")

            try {
                val bool = isActived.toBoolean()
                uiHandler?.sendMessage(Message().apply {
                    what = 1
                    arg1 = if (bool) 1 else 0
                })
            } catch (e: Exception) {
            }
        }

        /**
         * Sends message 4, which leaves the ViewPager alone.
         */
        @JavascriptInterface
        fun setNestedScrollActive(isActived: String) {
            i("JavascriptInterface : setNestedScrollActive $isActived")

            try {
                val bool = isActived.toBoolean()
                uiHandler?.sendMessage(Message().apply {
                    what = 4
                    arg1 = if (bool) 1 else 0
                })
            } catch (e: Exception) {
            }
        }

        /**
         * Stores the result. If it matches the open present screen, sendToMessage runs after three
         * seconds, and a newer result restarts the delay. onPause sends it sooner.
         */
        @JavascriptInterface
        fun setGiftResult(phoneNumber: String, template: String) {
            i(
                "JavascriptInterface:setGiftResult phoneNumber $phoneNumber, template $template" +
                        ", Present.isStart ${PresentActivity.isStart()}" +
                        ", Present.phoneNumber ${PresentActivity.getPhoneNumber()}" +
                        ", activity $activity"
            )

            giftPhoneNumber = phoneNumber
            giftTemplate = template

            if (isGiftOrderReady()) {
                presentDisposable?.dispose()
                presentDisposable =
                    Flowable.timer(3, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { sendToMessage() }
            }
        }

        /**
         * Replies only when the present screen has a phone number; otherwise the page gets no
         * answer.
         */
        @JavascriptInterface
        fun getGiftPhoneNum() {
            i("JavascriptInterface:getGiftPhoneNum phoneNumber " + PresentActivity.getPhoneNumber())

            PresentActivity.getPhoneNumber()?.also { phoneNumber ->
                webView?.let {
                    callJS(JsCallbackMessages.getGiftPhoneNum(phoneNumber))
                }
            }
        }

        /**
         * Answers with the requestKeypad script.
         */
        @JavascriptInterface
        fun readySearchDocument() {
            i("JavascriptInterface : readySearchDocument")
            webView?.let { callJS(JsCallbackMessages.requestKeypad()) }
        }

        /**
         * Only DepthActivity hosts open the address book; other hosts ignore the call.
         */
        @JavascriptInterface
        fun getUserAddress() {
            i("JavascriptInterface : getUserAddress")
            getActivity()?.also {
                if (it is DepthActivity) {
                    it.openAddrBook()
                }
            }
        }

        /**
         * With a bottom fragment, the target is turned into a BottomFragment action, and unknown
         * targets become HomeAction. Without one, it opens a screen directly: a DepthActivity, a
         * cleared HomeActivity, the live screen, or the OTT page when its URL is set.
         */
        @JavascriptInterface
        fun goToolbarMenu(target: String) {
            i("JavascriptInterface : goToolbarMenu")

            webView?.apply {
                val activity = context as? FragmentActivity
                activity?.let {
                    val bottomFragment =
                        activity.supportFragmentManager.findFragmentById(R.id.bottomContainer) as? BottomFragment?
                    bottomFragment?.let {
                        i("JavascriptInterface : goToolbarMenu bottom is $target")

                        val action = when (target) {
                            "recent" -> BottomFragment.Action.RecentAction(
                                url = AppConfig.url.recentViewedProduct.getOrCompletion(),
                                title = "최근본상품",
                                script = JsCallbackMessages.recentlyScript()
                            )

                            "my" -> BottomFragment.Action.MyAction(
                                url = AppConfig.url.myPage.getOrCompletion(),
                                title = "마이쇼핑"
                            )

                            "kplay" -> run {
                                // Inside the OTT depth page, "kplay" closes that page and returns
                                // from goToolbarMenu, so no action is posted.
                                val current = requireActivity()
                                if (current is DepthActivity && current.type == DepthActivity.PageType.OTT) {
                                    pop(current)
                                    return
                                }
                                BottomFragment.Action.OttAction(
                                    url = AppConfig.url.kplayy.getOrCompletion(),
                                    title = "OTT"
                                )
                            }

                            "livek" -> BottomFragment.Action.MsAction(
                                url = AppConfig.url.ml.getOrCompletion(),
                                title = "모바일라이브"
                            )

                            "order" -> BottomFragment.Action.OrderAction(
                                url = AppConfig.url.delivery.getOrCompletion(),
                                title = "주문배송"
                            )

                            else -> BottomFragment.Action.HomeAction()
                        }

                        // Posted to the web view's thread because this bridge method runs off the
                        // main thread.
                        post {
                            bottomFragment.action?.invoke(action)
                        }
                    } ?: run {
                        i("JavascriptInterface : goToolbarMenu bottom is not")

                        when (target) {
                            "my" -> push(
                                activity,
                                DepthActivity.new(
                                    activity = activity,
                                    title = AppConfig.url.myPage.getOrCompletion(),
                                    msg = "마이쇼핑"
                                )
                            )

                            "recent" -> push(
                                activity,
                                HomeActivity.clear(
                                    activity = activity,
                                    bundle = Bundle().apply {
                                        // HomeActivity gets RECENT under the "Next" key in the
                                        // bundle of its cleared start.
                                        putSerializable(
                                            "Next",
                                            HomeActivity.TargetScreen.RECENT
                                        )
                                    }
                                )
                            )

                            "livek" -> goOnAir(this@WebViewFragment)

                            "kplay" -> {
                                if (!AppConfig.url.kplayy.isNullOrEmpty()) {
                                    push(
                                        activity,
                                        DepthActivity.new(
                                            activity = activity,
                                            title = AppConfig.url.kplayy.getOrCompletion(),
                                            msg = "OTT",
                                            type = DepthActivity.PageType.OTT
                                        ),
                                        true
                                    )
                                }
                            }

                            else -> push(
                                activity,
                                HomeActivity.clear(activity)
                            )
                        }
                    }
                }
            }
        }

        /**
         * Both methods share this name and differ in argument count. This one only replies with
         * the stored biometric flag.
         */
        @JavascriptInterface
        fun getBioPermission() {
            i("JavascriptInterface : getBioPermission")
            webView?.let { callJS(JsCallbackMessages.getBioPermission(AppPreferences.getInstance().isPermissionBio)) }
        }

        /**
         * When permission is not stored and the page sent a message, it asks the user with that
         * message and lets BioPermissionAction handle the choice. Otherwise it replies with the
         * stored flag.
         */
        @JavascriptInterface
        fun getBioPermission(msg: String?) {
            i("JavascriptInterface : getBioPermission $msg")
            val isAllow = AppPreferences.getInstance().isPermissionBio
            if (!isAllow && !TextUtils.isEmpty(msg)) {
                activity?.let {
                    showSingleAlert(
                        it,
                        "KT알파 쇼핑 앱에서 권한이 필요합니다.",
                        msg!!,
                        "승인",
                        "취소",
                        BioPermissionAction(fragment = this@WebViewFragment)
                    )
                }
            } else {
                webView?.let { webView ->
                    callJS(JsCallbackMessages.getBioPermission(isAllow))
                }
            }
        }

        /**
         * Sends the same message 1 as setScrollActive.
         */
        @JavascriptInterface
        fun setMenuScrollActive(isActived: String) {
            i("JavascriptInterface : setMenuScrollActive $isActived")

            try {
                val bool = isActived.toBoolean()
                uiHandler?.sendMessage(Message().apply {
                    what = 1

                    arg1 = if (bool) 1 else 0
                })
            } catch (e: Exception) {
            }
        }

        /**
         * Camera permission is checked first, and CameraPermissionResult handles the outcome.
         */
        @JavascriptInterface
        fun goOCRCard() {
            i("JavascriptInterface:goOCRCard")

            getActivity()?.also {
                PermissionHelper.checkPermissions(it, "camera", CameraPermissionResult(activity = it, fragment = this@WebViewFragment))
            }
        }

        /**
         * A logged-in user with a non-empty encCstId gets NStation set up and opened. A logged-in
         * user without it gets nothing. A user who is not logged in gets the login page in a
         * DepthActivity.
         */
        @JavascriptInterface
        fun goNStation() {
            i("JavascriptInterface:goNStation")

            getActivity()?.also {
                if (AppPreferences.getInstance().isLogin) {
                    //login check
                    if (!AppConfig.customer.encCstId.isNullOrEmpty()) {
                        initNStation(it)
                        val intent = Intent(activity, NStationActivity::class.java)
                        push(it, intent)
                    }
                } else {
                    val intent = DepthActivity.new(
                        activity = it,
                        title = AppConfig.loginUrl.getOrCompletion(),
                        msg = it.getString(R.string.login_complete),
                    )
                    push(it, intent)
                }
            }
        }

        @JavascriptInterface
        fun goSetting() {
            i("JavascriptInterface:goSetting")

            getActivity()?.also {
                push(it, Intent(it, SettingActivity::class.java))
            }
        }

        /**
         * In HomeActivity, touches are disabled and a thread waits 200 ms, then checks the app bar
         * every 50 ms, for roughly 750 ms at most. EXPANDED replies 2 and COLLAPSED replies 1. Any
         * other non-idle state starts a new check. Still idle after the last check, it replies
         * from the pull view's flag. Other hosts reply at once.
         */
        @JavascriptInterface
        fun getTitleLayerCount() {
            i("JavascriptInterface : getTitleLayerCount")

            if (getActivity() is HomeActivity) {
                getActivity()?.runOnUiThread {
                    (getActivity() as HomeActivity).setDispatchtouch()
                    (getActivity() as HomeActivity).setTouchDisabled()
                }

                // Waits for the app bar to settle, polling up to ten more times
                var tries = 0
                Thread {
                    Thread.sleep(200)
                    do {
                        // The thread ends quietly if the host is no longer a HomeActivity.
                        if ((getActivity() as? HomeActivity ?: return@Thread).appBarState != HomeActivity.AppBarStateChangeListener.State.IDLE) {
                            getActivity()?.runOnUiThread {
                                val count = if ((getActivity() as HomeActivity).appBarState == HomeActivity.AppBarStateChangeListener.State.EXPANDED) {
                                    2
                                } else if ((getActivity() as HomeActivity).appBarState == HomeActivity.AppBarStateChangeListener.State.COLLAPSED) {
                                    1
                                } else {
                                    0
                                }
                                if (count == 0) {
                                    (getActivity() as HomeActivity).setDispatchtouch()
                                    // Called on the UI thread, so a fresh wait thread starts with
                                    // touches still disabled.
                                    getTitleLayerCount()
                                } else {
                                    webView?.let { callJS(JsCallbackMessages.getTitleLayerCountResult(count)) }
                                    (getActivity() as HomeActivity).setTouchEnabled()
                                }
                            }
                            return@Thread
                        }
                        Thread.sleep(50)
                    } while (tries++ != 10)
                    getActivity()?.runOnUiThread {
                        val count = if (pullToRefreshView?.topBarExtended == true) 2 else 1
                        webView?.let { callJS(JsCallbackMessages.getTitleLayerCountResult(count)) }
                        (getActivity() as? HomeActivity)?.setTouchEnabled()
                    }
                }.start()
                return
            }

            val count = if (pullToRefreshView?.topBarExtended == true) 2 else 1
            webView?.let { callJS(JsCallbackMessages.getTitleLayerCountResult(count)) }
        }

        /**
         * Only DepthActivity keeps this flag. onPageStarted sets it back to false.
         */
        @JavascriptInterface
        fun popupCycle(visible: String) {
            i("JavascriptInterface : popupCycle $visible")

            getActivity()?.also { fragmentActivity ->
                if (fragmentActivity is DepthActivity) {
                    fragmentActivity.setMIsWebPopVisible(visible.toBoolean())
                }
            }
        }

        /**
         * Posts a plain reload, which skips startLoadingTimer, unlike reload().
         */
        @JavascriptInterface
        fun refreshCall() {
            i("JavascriptInterface : refreshCall")
            webView?.let { it.post { webView?.reload() } }
        }
    }

    /**
     * BaseWebViewClient sends page events here. These methods keep the load-success flag, the
     * loading timer and the performance traces current.
     */
    inner class WebViewClientAction : BaseWebViewClient.Action {
        /**
         * Load success is cleared before routing. Every path returns true, which keeps the WebView
         * from loading the URL itself; the one exception is a tel link with no activity, which
         * returns false. A URL starting with about:blank is just marked as loaded.
         */
        override fun onHandleUrlLoading(view: WebView, url: String?, isMainFrame: Boolean): Boolean {
            webViewController()?.setLoadSuccess(false)
            url?.let { url ->
                if (!url.startsWith("about:blank")) {
                    val uri = Uri.parse(url)
                    d("WebviewFragment uri scheme : ${uri.scheme}")

                    // Links with the "kshop" scheme go to the deep link handler, with the activity
                    // or the web view's context, and count as loaded.
                    if (uri.scheme == "kshop") {
                        helper.handleUrl(getActivity() ?: webView?.context as? com.eltarix.kshop.ui.home.BaseActivity,
                            webView, uri)
                        loadReceive()
                        return true
                    } else {
                        val isSms = uri.scheme == "sms"

                        if (isSms) {
                            // The "body" query parameter, with an empty default, becomes the
                            // message text.
                            ShareHelper.sms(requireActivity(), getQueryParameter(uri, "body", ""))
                            return true
                        }

                        when (uri.scheme) {
                            "tel" -> {
                                val action = getActivity() ?: return false
                                // A tel link waits for phone permission, and CallPermissionResult
                                // gets the Uri.
                                PermissionHelper.checkPermissions(
                                    action,
                                    "phone",
                                    CallPermissionResult(this@WebViewFragment, uri)
                                )
                                return true
                            }
                        }

                        if (!getScheme(url).startsWith("http")) {
                            try {
                                val intent = Intent.parseUri(
                                    url,
                                    Intent.URI_INTENT_SCHEME
                                )
                                // The parsed intent keeps the browsable category but has no
                                // component, selector or URI-grant flags, so it opens only an
                                // activity that matches its action and data.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                intent.component = null
                                intent.selector = null
                                intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                                val dataString = intent.dataString ?: ""

                                when {
                                    url.lowercase(Locale.ROOT).startsWith("ispmobile") -> {
                                        intent.dataString?.also {
                                            startActivity(getIntent(it))
                                        }
                                    }

                                    dataString.isNotEmpty() && dataString.startsWith("ispmobile") -> {
                                        intent.dataString?.also {
                                            startActivity(getIntent(it))
                                        }
                                    }

                                    url.lowercase(Locale.ROOT).startsWith("market://") -> {
                                        startActivity(intent)
                                    }

                                    else -> {
                                        try {
                                            // intent: URLs open the parsed intent and other
                                            // schemes go through getIntent. If no app takes it,
                                            // the store page for the intent's package opens, but
                                            // only when the intent names a package.
                                            startActivity(if (url.lowercase(Locale.ROOT).startsWith("intent")) intent else getIntent(url))
                                        } catch (e: ActivityNotFoundException) {
                                            //예외 발생시 마켓 이동
                                            Logger.e("WebViewFragment:ClientListener:onHandleUrlLoading else", e)

                                            intent.`package`?.also {
                                                val marketIntent = getMarketIntent(it)
                                                marketIntent?.also { marketIntent ->
                                                    startActivity(marketIntent)
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                Logger.e("WebViewFragment:ClientListener:onHandleUrlLoading", e)
                            }

                            // The page stays where it is once the link has been passed to another
                            // app, so it counts as loaded.
                            loadReceive()
                            return true
                        } else {
                            // An http or https link is loaded by the web view itself with the same
                            // headers as loadUrl, after a DepthActivity host updates its UI for
                            // the new URL.
                            if (getActivity() is DepthActivity) {
                                (getActivity() as DepthActivity).setUi(url)
                            }

                            val headers = hashMapOf(
                                "kshop-connection-type" to if (NetworkUtil.isCellularConnect(view.context)) "L" else "W",
                                "kshop-kakaosetup-yn" to toYn(isPackageInstall("com.kakao.talk", view.context))
                            )

                            val stored = AppPreferences.getInstance()
                            AppsFlyerLib.getInstance().getAppsFlyerUID(view.context)?.let { headers["af-id"] = it }
                            stored.afStatus?.let { headers["af-status"] = it }
                            stored.afMediaSource?.let { headers["af-media-source"] = it }
                            stored.afCampaign?.let { headers["af-campaign"] = it }
                            stored.afIsFirstLaunch?.let { headers["af-is-first-launch"] = it }

                            d("WebviewFragment:onHandleUrlLoading url $url, headers $headers")

                            view.loadUrl(url, headers)
                            return true
                        }
                    }
                }
            }

            loadReceive()
            return true
        }

        /**
         * Each start opens a Firebase trace keyed by its URL; a later start for the same URL
         * replaces that entry. The loading timer starts unless the fragment is finishing.
         */
        override fun onPageStarted(view: WebView, url: String) {
            (getActivity() as? DepthActivity)?.apply {
                setMIsWebPopVisible(false)
            }

            FirebasePerformance.getInstance().newTrace(url)
                .apply {
                    performanceTraceMap[url] = this
                    start()
                }
            i("Firebase Performance trace start : $url")

            loadReceive()

            if (isFinishing(this@WebViewFragment)) {
                return
            }

            startLoadingTimer()
        }

        /**
         * Runs the queued script first. Only a URL whose trace is still open hides the error
         * panel, and the recent script is sent only on the tab with index 1 while openRecent is
         * set. A data:text/html page is replaced by the start URL. Otherwise loading stops and
         * cookies are flushed.
         */
        override fun onPageFinished(view: WebView, url: String) {
            i("WebViewFragment:onPageFinished targetUrl $url")
            pendingScript?.also {
                pendingScript = null
                callJS(it, false)
            }

            performanceTraceMap[url]?.apply {
                stop()
                i("Firebase Performance trace end : $url")
                performanceTraceMap.remove(url)

                binding?.netErrorContainer?.visibility = View.GONE

                i("WebViewFragment:onPageFinished index ${getIndex()}, openRecent ${HomeActivity.openRecent}")
                if (getIndex() == 1 && HomeActivity.openRecent) {
                    HomeActivity.openRecent = false
                    callJSAfterLoad(JsCallbackMessages.recentlyScript())
                }
            }

            CookieHelper.savePcidCookie()
            loadReceive()
            if (HomeActivity.facebookFlag) {
                (getActivity() as? DepthActivity)?.setDelayUi(true, true)
                HomeActivity.facebookFlag = false
            }
            if (url.contains("data:text/html")) {
                loadUrl(startUrl, true)
            } else if (isFinishing(this@WebViewFragment)) {
                return
            } else {
                stopLoadingState()
                CookieManager.getInstance().flush()
            }
        }

        /**
         * The load is cancelled and an alert is shown; it is also marked as not successful.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: Int) {
            webViewController()?.setLoadSuccess(false)
            handler?.cancel()
            activity?.let {
                it.showAlert("SSL Error가 발생하였습니다.", "닫기", null)
            }
        }

        /**
         * The error panel appears only when the failed URL is the start URL. The trace keyed by
         * the failing URL is stopped.
         */
        override fun onReceivedError(
            view: WebView,
            url: String?,
            failingUrl: String,
            errorCode: Int,
        ) {
            i("WebViewFragment:onReceivedError url $url, errorCode $errorCode")

            if (url == startUrl) {
                binding?.netErrorContainer?.visibility = View.VISIBLE
            }

            performanceTraceMap[failingUrl]?.apply {
                stop()
                i("Firebase Performance trace error : $failingUrl")
                performanceTraceMap.remove(failingUrl)
            }

            webViewController()?.setLoadSuccess(false)
        }

        /**
         * Marks the page as loaded and closes the pull indicator. It runs on page start, on page
         * finish and when a link is handed off.
         */
        private fun loadReceive() {
            webViewController()?.setLoadSuccess(true)
            pullToRefreshView?.onRefreshComplete()
        }
    }

    /**
     * Ends the loading state, whether the page finished or the timer ran out, and reports false to
     * loadHandler.
     */
    private fun stopLoadingState() {
        loadingDisposable?.dispose()
        loadingDisposable = null
        isLoading = false
        loadHandler?.invoke(index, isLoading)
    }

    /**
     * Holds traces still in progress, one per URL. Finished or failed pages remove theirs, and
     * onDestroy drops the rest.
     */
    val performanceTraceMap: MutableMap<String, Trace> = mutableMapOf()
    /**
     * Built by EmptyInstanceFactory the first time a "kshop" link is handled.
     */
    private val helper: DeepLinkHandler by lazy(EmptyInstanceFactory)
    /**
     * Only marks the next visible onResume to reload the page; nothing reloads while the fragment
     * stays resumed.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            this@WebViewFragment.forceReload = true
        }
    }
}
