/*
 * Runs the shop's home screen: a web page on the home tab, a recent tab made when first needed, a
 * bottom bar and a menu laid over the screen, plus an offline banner driven by network callbacks.
 * onCreate adds the home page and bottom bar at once, handles any "Next" extra or kept deep link,
 * then asks the server for ui, customer, auth and intro data in parallel. Only the intro answer
 * goes on: it may show the marketing push sheet, then the promotion popups one index at a time,
 * and each path ends by asking the bottom bar for its on-air text. State is shared through the
 * companion's flags and the AppConfig and AppPreferences singletons. Auth results reach
 * AuthObservable as maps with a "name" key and, for UPDATE_AUTH, a "result" code.
 */
package com.eltarix.kshop.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.appbar.AppBarLayout
import com.eltarix.kshop.App
import com.eltarix.kshop.R
import com.eltarix.kshop.core.DeviceIdProvider
import com.eltarix.kshop.core.DisplayApi
import com.eltarix.kshop.core.JsCallbackMessages
import com.eltarix.kshop.core.PermissionHelper
import com.eltarix.kshop.model.network.CustomerResponse
import com.eltarix.kshop.model.network.IntroResponse
import com.eltarix.kshop.model.network.UIResponse
import com.eltarix.kshop.ui.component.BottomFragment
import com.eltarix.kshop.ui.component.MenuFragment2
import com.eltarix.kshop.ui.detail.DepthActivity
import com.eltarix.kshop.ui.popup.SlidingDialog
import app.AppRestarter
import extensions.DialogUtils
import extensions.goOnAir
import extensions.getOrCompletion
import manager.DeepLinkHolder
import manager.DeviceInfoStore
import config.AppConfig
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.model.AlertAction
import com.eltarix.kshop.model.network.AuthResponse
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.popup.PromotionDialog
import logging.Logger
import observer.AuthObservable
import analytics.AnalyticsHelper
import analytics.GaEvent
import analytics.GaCategory
import analytics.GaEventLabel
import cookie.CookieData
import databinding.HomeBinding
import extensions.showSingleAlert
import extensions.toDateFormat
import v4.DeepLinkHandler
import java.io.Serializable
import java.util.LinkedHashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeActivity : ScanConnectionMonitorActivity() {
    companion object {
        /**
         * Holds the most recently created HomeActivity, set first thing in onCreate;
         * AlertResultHandler's toast reads it, and reading it before any onCreate throws because
         * it is lateinit.
         */
        @SuppressLint("StaticFieldLeak")
        private lateinit var context: Context

        /** True while a home screen is open. */
        var isStart = false

        /** Set to have the recent tab's page, once loaded, open its list. */
        var openRecent = false

        /** Set to have a depth page, once loaded, set its top bar again (nothing in the code sets it). */
        var facebookFlag = false

        /** The tab the home's tab bar starts on. */
        const val INIT_TAB_INDEX = 0

        /** Whether the device is idling in doze; a screen that comes back in it restarts the app. */
        val isDozeMode: Boolean
            get() = (App.context.getSystemService(Context.POWER_SERVICE) as PowerManager).isDeviceIdleMode

        /** The home screen, brought to the front (or opened) on tab [index], or on [url], with [bundle]'s extras. */
        fun clear(activity: Context, index: Int = 0, url: String? = null, bundle: Bundle? = null): Intent =
            Intent(activity, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("index", index)
                .putExtra("URL", url)
                .apply { bundle?.let { putExtras(it) } }

        fun restartApp() = AppRestarter.restartApp(App.context)

        /** Renews the login tokens; the result goes to the auth observers as UPDATE_AUTH. */
        fun updateAuth(autoLogin: Boolean) {
            // Each call builds a new AuthUpdates, so every request keeps its own autoLogin value;
            // the request headers come from AppRestarter.headerWithoutType.
            DisplayApi.service.updateAuthInfo(AppRestarter.headerWithoutType).enqueue(AuthUpdates(autoLogin).authUpdateCallback)
        }

        /** The line's ui and menu data (the pages' URLs, the tabs) from the server. */
        fun loadUi() = DisplayApi.service.ui().enqueue(answer<UIResponse> { AppConfig.ui = it.data })

        /**
         * Shared callback for the home's requests: a body only reaches onBody when Retrofit parsed
         * one, so error answers and empty bodies are dropped without a call, and network failures
         * are only logged.
         */
        private fun <T> answer(onBody: (T) -> Unit) = object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                response.body()?.let(onBody)
            }

            // The tag carries the request URL so a logged failure shows which endpoint it came
            // from.
            override fun onFailure(call: Call<T>, t: Throwable) = Logger.e("HomeActivity ${call.request().url}", t)
        }
    }

    /** A screen to show once the home is up, given as the extra "Next". */
    enum class TargetScreen : Serializable { RECENT }

    /** The push consent sheets: the marketing push offer (Induce), and the benefit one. */
    enum class PushDialogType(val id: Int) { Benefit(1), Induce(2) }

    /** Where the app bar rests: open, closed, or between (as it moves). */
    abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
        enum class State { EXPANDED, COLLAPSED, IDLE }

        /**
         * verticalOffset is 0 when fully open and grows more negative as the bar scrolls away;
         * with totalScrollRange 200, an offset of 0 gives EXPANDED, -50 gives IDLE and -200 gives
         * COLLAPSED. The zero check comes first, so a bar with no scroll range reports EXPANDED.
         */
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) = onStateChanged(
            when {
                verticalOffset == 0 -> State.EXPANDED
                -verticalOffset >= appBarLayout.totalScrollRange -> State.COLLAPSED
                else -> State.IDLE
            }
        )

        abstract fun onStateChanged(state: State)
    }

    /**
     * Notifies the auth observers that the app is exiting.
     */
    private object ExitAppTracker : (Boolean) -> Unit {
        /**
         * The Boolean argument is ignored; observers get a map with only "name" set, unlike
         * UPDATE_AUTH, which also carries "result".
         */
        override fun invoke(value: Boolean) {
            val updateData: MutableMap<String, String> = LinkedHashMap()
            updateData["name"] = "EXIT_APP"
            AuthObservable.getInstance().updateValue(updateData)
        }
    }

    /**
     * Main home view binding object.
     */
    lateinit var binding: HomeBinding
        private set

    /**
     * Bottom bar view.
     */
    lateinit var bottomBar: BottomFragment
        private set

    /**
     * Made in onCreate and kept for the activity's life; the home tab branch of onBottomAction
     * unwraps it with !!, so it must not be used before onCreate.
     */
    private var tab1Fragment: WebViewFragment? = null

    /**
     * Stays null until the first RecentAction and is reused after that, so the recent page keeps
     * the URL from its first action.
     */
    private var recentFragment: WebViewFragment? = null

    /**
     * Written by the app bar listener added in onCreate and reset to IDLE by setDispatchtouch;
     * only readable from outside.
     */
    var appBarState = AppBarStateChangeListener.State.IDLE
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else so the static context is ready for callbacks started further
        // down.
        context = this
        isStart = true
        binding = HomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps appBarState in step with the app bar through the offset-to-state mapping in
        // AppBarStateChangeListener.
        binding.appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(state: State) {
                appBarState = state
            }
        })
        // Every bottom bar tap is sent to onBottomAction.
        bottomBar = BottomFragment.new().also { it.action = { action -> onBottomAction(action) } }
        // Index 0 marks this page as home and ties it to loading events tagged 0; the "URL" extra
        // from clear() is used when present.
        val home = webFragment(intent.getStringExtra("URL").getOrCompletion(), 0)
        tab1Fragment = home
        // commitNow applies both replacements before returning, so the bottom bar exists when its
        // tab type is set, and the home page is attached before onNext may swap in the recent tab.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, home)
            .replace(R.id.bottomContainer, bottomBar)
            .commitNow()
        bottomBar.selectedTabType = WebViewFragment.TabType.HOME
        // The same handling runs in onNewIntent, so a "Next" extra or a kept deep link works on
        // both a cold start and a reuse.
        onNext(intent)
        // Started last, so any popups it triggers appear over the screen already set up above.
        loadHomeData()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Brought to the front on tab "index" (0, the home tab, the only one given); a URL (the
        // player's TV list) shows on the home tab.
        if (intent.getIntExtra("index", 0) == 0) onBottomAction(BottomFragment.Action.HomeAction())
        // Loads the new URL into the existing home page instead of building a new fragment.
        intent.getStringExtra("URL")?.let { tab1Fragment?.loadUrl(it.getOrCompletion(), true) }
        onNext(intent)
    }

    override fun onDestroy() {
        // Cleared before super so the flag is already false while the screen is torn down.
        isStart = false
        super.onDestroy()
    }

    /**
     * The index goes both to the fragment and to its loading handler; only events that carry the
     * same index change the shared loading view, so the recent page (index 1) cannot hide the home
     * page's spinner.
     */
    private fun webFragment(url: String, index: Int) = WebViewFragment.new(url).apply {
        setHome(index == 0)
        setIndex(index)
        setAction(Handlers.WebViewActionHandler(this@HomeActivity))
        setLoadHandler(Handlers.LoadingVisibilityHandler(index, this@HomeActivity))
    }

    private fun onNext(intent: Intent) {
        // The RECENT target is routed through the same RecentAction a bottom bar tap would send,
        // with the recent-items URL from AppConfig.
        if (intent.getSerializableExtra("Next") == TargetScreen.RECENT) {
            onBottomAction(BottomFragment.Action.RecentAction(url = AppConfig.url.recentViewedProduct.getOrCompletion(), title = "최근본상품", script = JsCallbackMessages.recentlyScript()))
        }
        // A link the dispatcher (or AppsFlyer) kept opens once, with the home under it.
        DeepLinkHolder.instance.uri?.let {
            // The link is cleared before it is handled, so a later onNext call (for example from
            // onNewIntent) cannot open it again.
            DeepLinkHolder.instance.uri = null
            DeepLinkHandler().handleUrl(this, null, it)
        }
    }

    /** The bottom bar's tabs: home and recent in place, the menu over the screen, the others as pages. */
    private fun onBottomAction(action: BottomFragment.Action) {
        when (action) {
            is BottomFragment.Action.HomeAction -> showTab(WebViewFragment.TabType.HOME, tab1Fragment!!)
            is BottomFragment.Action.RecentAction -> {
                // Read by the recent page once it loads, so it opens its list.
                openRecent = true
                // The first tap creates the recent page with index 1; later taps reuse the same
                // instance and ignore the new action's URL.
                val recent = recentFragment ?: webFragment(action.url, 1).also { recentFragment = it }
                showTab(WebViewFragment.TabType.RECENT, recent)
                // showTab has committed synchronously by now; the script is handed to
                // callJSAfterLoad each time the recent tab is chosen.
                if (recent.isAdded) recent.callJSAfterLoad(action.script, true)
            }
            is BottomFragment.Action.MenuAction -> supportFragmentManager.beginTransaction()
                .replace(R.id.menuContainer, MenuFragment2.new().also { it.action = { menu -> onMenuAction(menu) } }).commit()
            is BottomFragment.Action.MsAction -> tab1Fragment?.let { goOnAir(it) }
            is BottomFragment.Action.MyAction -> DialogUtils.push(this, DepthActivity.new(this, action.url, action.title))
            is BottomFragment.Action.OrderAction -> DialogUtils.push(this, DepthActivity.new(this, action.url, action.title))
            is BottomFragment.Action.OttAction -> DialogUtils.push(this, DepthActivity.new(this, action.url, action.title, DepthActivity.PageType.OTT), true)
            is BottomFragment.Action.OpenUrlAction -> DialogUtils.push(this, DepthActivity.new(this, action.url, action.title))
            is BottomFragment.Action.OpenLinkAction -> DeepLinkHandler().handleUrl(this, null, Uri.parse(action.url))
        }
    }

    /**
     * Always updates the bottom bar's selected tab, but swaps the container only when the fragment
     * is not attached; tapping the tab that is already shown changes nothing else.
     */
    private fun showTab(type: WebViewFragment.TabType, fragment: WebViewFragment) {
        bottomBar.selectedTabType = type
        // replace takes out whichever tab page held the container; that page is kept in its field,
        // so switching back re-attaches the same instance.
        if (!fragment.isAdded) supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
    }

    /** The menu's links open as pages; any choice but a no-op closes the menu. */
    private fun onMenuAction(action: MenuFragment2.Action) {
        // Returning before the removal below keeps the menu open for no-op choices.
        if (action is MenuFragment2.Action.NoOpAction) return
        // Whatever sits in menuContainer is removed, asynchronously, before the chosen page opens.
        supportFragmentManager.findFragmentById(R.id.menuContainer)?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
        when (action) {
            is MenuFragment2.Action.WebPageAction -> DialogUtils.push(this, DepthActivity.new(this, action.url, action.title))
            is MenuFragment2.Action.LoginAction -> DialogUtils.push(this, DepthActivity.new(this, action.url, action.title))
            is MenuFragment2.Action.JoinAction -> DialogUtils.push(this, DepthActivity.new(this, action.url, action.title))
            is MenuFragment2.Action.GoWebAction -> DialogUtils.push(this, DepthActivity.new(this, action.url, action.title))
            is MenuFragment2.Action.UrlAction -> DeepLinkHandler().handleUrl(this, null, Uri.parse("kshop://goWeb?type=sub1&url=" + action.url))
        }
    }

    /** The home's data from the server: ui and menu data, the customer, then the intro and its prompts. */
    private fun loadHomeData() {
        // All requests are enqueued at once, so their answers may arrive in any order; only the
        // intro answer leads to further UI.
        val api = DisplayApi.service
        val cookie = AppPreferences.getInstance().cookieData
        loadUi()
        // Customer data and the token refresh are only requested while logged in, using the tokens
        // read from stored cookie data.
        if (AppPreferences.getInstance().isLogin) {
            api.customer(mapOf("nkat" to cookie.nkat, "nkrt" to cookie.nkrt)).enqueue(answer<CustomerResponse> {
                AppConfig.customer = it.data
                AppPreferences.getInstance().userName = it.data.ncknmNm
            })
            // Passing false leaves the auto-login preference alone when the refresh succeeds.
            updateAuth(false)
        }
        val device = DeviceInfoStore.instance
        // The screen size from DeviceInfoStore goes with the tokens to the intro request.
        api.intro(screenWidth = device.screenWidth, screenHeight = device.screenHeight, nkat = cookie.nkat, nkrt = cookie.nkrt)
            .enqueue(answer<IntroResponse> {
                AppConfig.intro = it.data
                // The popup chain waits for the intro, because every step reads AppConfig.intro.
                showPushPopupOrPopups()
            })
    }

    /** The marketing push offer of the intro, not yet agreed and not answered today; else the popups. */
    private fun showPushPopupOrPopups() {
        val pushPopup = AppConfig.intro.pushPopup?.firstOrNull()
        val today = System.currentTimeMillis().toDateFormat()
        // The sheet is skipped when the first push popup is missing or has no image, when
        // marketing push is already on, or when the sheet was turned down on the same formatted
        // date; a decline at 09:00 compares equal to a check at 18:00 that day, so the popups show
        // instead.
        if (pushPopup?.imgUrl.isNullOrEmpty() || AppPreferences.getInstance().isMktPushEnable ||
            AppPreferences.getInstance().popupStoreDateInduce.toDateFormat() == today
        ) {
            showPopupOrOnAir()
            return
        }
        // Half the display height, e.g. 1200 px on a 2400 px screen; the !! below cannot fail
        // because the isNullOrEmpty check above was false.
        SlidingDialog.SlidingDialogBuilder()
            .setIdValue(PushDialogType.Induce.id)
            .setHeightValue(resources.displayMetrics.heightPixels / 2)
            .setImageUrlValue(pushPopup!!.imgUrl!!)
            .setListener(object : SlidingDialog.SlidingBaseDialogListener {
                override fun onAction(dialog: SlidingDialog, id: Int, action: SlidingDialog.ActionType, isNotDisplayPopup: Boolean) {
                    // Confirm asks for notification permission and, once granted, turns push on;
                    // AlertResultHandler gets popupShown false, so it may still carry on with the
                    // popups.
                    if (action == SlidingDialog.ActionType.Confirm) {
                        PermissionHelper.checkPermissionsNotifications(this@HomeActivity) { granted ->
                            if (granted) DeviceIdProvider.setPush(this@HomeActivity, true, true, AlertFlow.AlertResultHandler(this@HomeActivity, false))
                        }
                    } else {
                        // Any other answer stores now as the induce date, which hides the sheet
                        // for the rest of the day, then moves on to the popups.
                        AppPreferences.getInstance().popupStoreDateInduce = System.currentTimeMillis()
                        showPopupOrOnAir()
                    }
                }
            })
            .show(this)
    }

    /**
     * Resets the tracked state to IDLE without moving the bar, then asks the app bar to lay itself
     * out again.
     */
    fun setDispatchtouch() {
        appBarState = AppBarStateChangeListener.State.IDLE
        binding.appBarLayout.requestLayout()
    }

    /**
     * Puts a listener on the root that consumes every touch reaching it; setTouchEnabled removes
     * it by setting null.
     */
    fun setTouchDisabled() = binding.root.setOnTouchListener(TouchConsumer())

    fun setTouchEnabled() = binding.root.setOnTouchListener(null)

    /**
     * @return the current fragment
     */
    fun getCurrentWebFragment(): WebViewFragment? {
        // A null tab type is treated like HOME, so the home page is returned before the bottom bar
        // reports a tab.
        val currentTab = bottomBar.selectedTabType
        if (currentTab == null || WebViewFragment.TabType.HOME == currentTab) {
            return tab1Fragment
        } else {
            // For other tabs, the base class's currentFragment is returned only if it is a
            // WebViewFragment; otherwise the result is null.
            val currFrag = currentFragment
            if (currFrag != null && WebViewFragment::class.java!!.isAssignableFrom(
                    currFrag::class.java!!
                )) {
                return currFrag as WebViewFragment?
            }
        }
        return null
    }

    override fun containerId(): Int {
        return 0
    }

    override fun onWifiConnected() {
        // runOnUiThread makes the banner change on the main thread, whatever thread the monitor
        // calls from; INVISIBLE keeps the banner's space in the layout.
        runOnUiThread { binding.defaultNetworkView.visibility = View.INVISIBLE }
    }

    override fun onMobileConnected() {
        runOnUiThread { binding.defaultNetworkView.visibility = View.INVISIBLE }
    }

    override fun onDisconnected() {
        runOnUiThread { binding.defaultNetworkView.visibility = View.VISIBLE }
    }

    /*
     * 회원 인증 업데이트
     * */
    fun updateAuth(autoLogin: Boolean) {
        HomeActivity.updateAuth(autoLogin)
    }

    /** The intro's promotion popups from the first; with none to show, the on-air tooltip. */
    private fun showPopupOrOnAir() {
        if (AppConfig.intro.displayPopup.arrayType.isNotEmpty()) {
            showPromotionPopup(0)
        } else {
            // With no popups, the on-air text is enabled and requested at once for the visible
            // page.
            bottomBar.setIsRequestOnAirText(true)
            getCurrentWebFragment()?.let { bottomBar.requestOnAirText(it) }
        }
    }

    /** Popup [index] unless it is empty, closed this session, or put off for today; then the next. */
    private fun showPromotionPopup(index: Int) {
        // Only "N" uses the N date and close flag; any other type uses the E pair.
        val normal = "N" == AppConfig.intro.displayPopup.arrayType[index]
        val stored = if (normal) AppPreferences.getInstance().popupStoreDateN else AppPreferences.getInstance().popupStoreDateE
        val closed = if (normal) AppPreferences.getInstance().popupCloseClicked else AppPreferences.getInstance().emPopupCloseClicked
        // A missing entry in arrayData counts as an empty list, so a shorter arrayData skips those
        // indexes instead of throwing.
        val list = AppConfig.intro.displayPopup.arrayData.getOrNull(index) ?: emptyArray()
        // A skipped popup goes through cancel(), which also sets its type's close flag and moves
        // on; for example, with types ["N","E"] and N already closed, index 0 leads straight to
        // index 1.
        if (list.isEmpty() || closed || stored.toDateFormat() == System.currentTimeMillis().toDateFormat()) {
            PromotionCallback(index, this).cancel()
        } else {
            PromotionDialog(this, !normal, list, PromotionCallback(index, this)).show()
        }
    }

    /**
     * Shows the popups when auto login is off, otherwise updates the auth.
     */
    private class AutoLoginAlertHandler(private val activity: HomeActivity) : (AlertAction) -> Unit {
        /**
         * With auto login off, the popups run; with it on, the auth refresh gets true, and a
         * successful refresh then flips the auto-login preference in AuthUpdates.
         */
        override fun invoke(action: AlertAction) {
            if (!AppPreferences.getInstance().isAutoLoginEnable) {
                activity.showPopupOrOnAir()
            } else {
                activity.updateAuth(true)
            }
        }
    }

    /**
     * Drives the popup chain: cancel and close mark the popup's type as closed and open index + 1;
     * past the last index they turn to the on-air text. moveList opens a link and does not move
     * the chain on.
     */
    class PromotionCallback constructor(val index: Int, val activity: HomeActivity) :
        PromotionDialog.PromotionInterface {
        override fun cancel() {
            if ("N" == AppConfig.intro.displayPopup.arrayType.get(index)) {
                AppPreferences.getInstance().popupCloseClicked = true
            } else {
                AppPreferences.getInstance().emPopupCloseClicked = true
            }
            // With three popups, index 2 gives 3 < 3, which is false, so the chain ends with the
            // on-air request.
            if (index + 1 < AppConfig.intro.displayPopup.arrayType.size) {
                activity.showPromotionPopup(index + 1)
            } else {
                activity.bottomBar.setIsRequestOnAirText(true)
                val fragment = activity.getCurrentWebFragment()
                if (fragment != null) {
                    activity.bottomBar.requestOnAirText(fragment)
                }
            }
        }

        /**
         * Same as cancel, except that todayOnly also stores now as that type's date, which keeps
         * showPromotionPopup from showing that type again on the same formatted date.
         */
        override fun close(todayOnly: Boolean) {
            if ("N" == AppConfig.intro.displayPopup.arrayType.get(index)) {
                AppPreferences.getInstance().popupCloseClicked = true
                if (todayOnly) {
                    AppPreferences.getInstance().popupStoreDateN = System.currentTimeMillis()
                }
            } else {
                AppPreferences.getInstance().emPopupCloseClicked = true
                if (todayOnly) {
                    AppPreferences.getInstance().popupStoreDateE = System.currentTimeMillis()
                }
            }
            if (index + 1 < AppConfig.intro.displayPopup.arrayType.size) {
                activity.showPromotionPopup(index + 1)
            } else {
                activity.bottomBar.setIsRequestOnAirText(true)
                val fragment = activity.getCurrentWebFragment()
                if (fragment != null) {
                    activity.bottomBar.requestOnAirText(fragment)
                }
            }
        }

        /**
         * Marks the type closed, then opens the link; the next popup is not shown from here.
         */
        override fun moveList(url: String) {
            if ("N" == AppConfig.intro.displayPopup.arrayType.get(index)) {
                AppPreferences.getInstance().popupCloseClicked = true
            } else {
                AppPreferences.getInstance().emPopupCloseClicked = true
            }
            if (url.length > 0 && url.startsWith("kshop://")) {
                DeepLinkHandler().handleUrl(activity, null, Uri.parse(url))
            } else {
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("kshop://goWeb?type=sub1&url=" + url)
                    )
                )
            }
        }

        override fun start() {}
    }

    /**
     * Sends a GA event once the user's marketing push has been turned off.
     */
    object MktPushOffTracker : (Boolean) -> Unit {
        /**
         * Acts only when invoked with false, and only if push was on last time and is off now.
         */
        override fun invoke(updateState: Boolean) {
            if (!updateState) {
                if (AppPreferences.getInstance().isUserLastMktPushEnable &&
                    !AppPreferences.getInstance().isMktPushEnable
                ) {
                    // Clearing the last-known flag first means the OFF event is sent once per
                    // change, not on every call.
                    AppPreferences.getInstance().isUserLastMktPushEnable = false
                    AnalyticsHelper.sendGAEvent(
                        GaEvent.GaEventParams(
                            category = GaCategory.PUSH_NOTIFICATION, label = GaEventLabel.OFF
                        )
                    )
                }
            }
        }
    }

    /**
     * Turns an auth-refresh answer into an UPDATE_AUTH message for AuthObservable; autoLogin
     * decides whether a success also flips the auto-login preference.
     */
    private class AuthUpdates {
        var autoLogin: Boolean = false

        constructor(autoLogin: Boolean) {
            this.autoLogin = autoLogin
        }

        /**
         * The getter returns a new callback object each time it is read.
         */
        val authUpdateCallback: retrofit2.Callback<AuthResponse>
            get() = object : retrofit2.Callback<AuthResponse> {
                override fun onResponse(
                    call: Call<AuthResponse>,
                    response: Response<AuthResponse>
                ) {
                    val responseBody = response.body()
                    val jsonResult: String
                    // Success needs HTTP 200, a body and a resultCode of "200"; only then are the
                    // new tokens stored.
                    if (response.code() == 200 && responseBody != null) {
                        if ("200" == responseBody.resultCode) {

                            // This toggles rather than sets: a preference of true becomes false,
                            // and false becomes true.
                            if (autoLogin) {
                                val isAutoLogin = !AppPreferences.getInstance().isAutoLoginEnable
                                AppPreferences.getInstance().isAutoLoginEnable = isAutoLogin
                            }

                            // A fresh CookieData with only the two new tokens replaces the stored
                            // one, which later reads such as loadHomeData pick up.
                            val cookieData = CookieData()
                            Logger.i("UpdateAuth : " + responseBody.data)
                            cookieData.nkat = responseBody.data!!.nkat
                            cookieData.nkrt = responseBody.data!!.nkrt

                            AppPreferences.getInstance().cookieData = cookieData
                            jsonResult = "200"
                        } else {
                            // The server's own resultCode becomes the result, e.g. a body-level
                            // code on an HTTP 200 answer.
                            jsonResult = responseBody.resultCode
                        }
                    } else {
                        Logger.e(" HomeActivity updateAuth fail :  $responseBody ")
                        // Without an HTTP 200 and a body, the HTTP status, e.g. "401", is sent as
                        // the result.
                        jsonResult = response.code().toString()
                    }

                    val updateData: MutableMap<String, String> =
                        LinkedHashMap()
                    updateData["name"] = "UPDATE_AUTH"
                    updateData["result"] = jsonResult

                    // Observers get the message on every answer, successful or not.
                    AuthObservable.getInstance().updateValue(updateData)
                }

                override fun onFailure(
                    call: Call<AuthResponse>,
                    t: Throwable
                ) {
                    Logger.e("onFailure updateAuth")

                    val updateData: MutableMap<String, String> =
                        LinkedHashMap()
                    updateData["name"] = "UPDATE_AUTH"
                    // A network failure is reported as "500", the same string an HTTP 500 answer
                    // produces above.
                    updateData["result"] = "500"

                    AuthObservable.getInstance().updateValue(updateData)
                }
            }
    }

    /**
     * The non-draggable behavior implementation.
     */
    class NonDraggableBehavior : AppBarLayout.Behavior.DragCallback() {
        /**
         * Always false, so the app bar cannot be dragged by touching the bar itself.
         */
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return false
        }
    }

    class AlertFlow {
        /**
         * Handles the result of the marketing consent request.
         */
        class AlertResultHandler(
            private val activity: HomeActivity,
            private val popupShown: Boolean
        ) : (Boolean) -> Unit {
            /**
             * A true argument stores now as the induce date and shows a two-button alert with that
             * date formatted into the message; false continues the popups unless they were already
             * shown, and toasts through the static context.
             */
            override fun invoke(disabled: Boolean) {
                if (disabled) {
                    val dateLong: Long = System.currentTimeMillis()
                    val dsc: String = activity.getString(
                        R.string.prometino_ok_popup,
                        dateLong.toDateFormat()
                    )
                    // The same date the sheet's own decline stores, so the push sheet also stays
                    // hidden for the rest of today.
                    AppPreferences.getInstance().popupStoreDateInduce = dateLong
                    showSingleAlert(
                        activity,
                        "샘플몰",
                        dsc,
                        "혜택받으러 가기",
                        "확인",
                        PushPopupActionHandler(popupShown, activity)
                    )
                } else {
                    // popupShown true means the chain has already run, so it is not started again.
                    if (!popupShown) {
                        activity.showPopupOrOnAir()
                    }
                    Toast.makeText(
                        HomeActivity.context,
                        R.string.popup_prometion_enable,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }

        /**
         * Opens the first push popup link, or continues with the popups.
         */
        private class PushPopupActionHandler(
            private val popupShown: Boolean,
            private val activity: HomeActivity
        ) : (AlertAction) -> Unit {
            /**
             * The second button opens the first push popup's button link through the goWeb route
             * and does not continue the popups; the first button continues them only when they
             * have not been shown.
             */
            override fun invoke(action: AlertAction) {
                if (action is AlertAction.SecondAlertAction) {
                    val pushPopup = AppConfig.intro.pushPopup
                    if (pushPopup != null) {
                        val popup = pushPopup.firstOrNull()
                        if (popup != null) {
                            val btnLinkUrl = popup.btnLinkUrl
                            if (btnLinkUrl != null) {
                                activity.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("kshop://goWeb?type=sub1&url=" + btnLinkUrl)
                                    )
                                )
                            }
                        }
                    }
                } else if (action is AlertAction.FirstAlertAction && !popupShown) {
                    activity.showPopupOrOnAir()
                }
            }
        }
    }

    class Handlers {
        class WebViewActionHandler(
            private val activity: HomeActivity
                                          ) : (WebViewFragment.Action) -> Unit {
            /**
             * Routes page events to the screen: bottom bar visibility, top bar scrolling, extra
             * app bar offset listeners, and the on-air request when a page reports ready.
             */
            override fun invoke(action: WebViewFragment.Action) {
                if (action is WebViewFragment.Action.ToolbarVisibleAction) {
                    activity.bottomBar.isShow = (action as WebViewFragment.Action.ToolbarVisibleAction).isVisible()
                } else if (action is WebViewFragment.Action.TopbarVisibleAction) {
                    val appBarLayoutParams: ViewGroup.LayoutParams =
                        activity.binding.topBar.getLayoutParams()
                    val appBarParams: AppBarLayout.LayoutParams? =
                        if (appBarLayoutParams is AppBarLayout.LayoutParams) appBarLayoutParams as AppBarLayout.LayoutParams else null
                    val topBarVisibleAction: WebViewFragment.Action.TopbarVisibleAction =
                        (action as WebViewFragment.Action.TopbarVisibleAction)
                    // A visible top bar gets scroll, enter-always and snap, so it scrolls away,
                    // comes back on any upward scroll and settles fully open or closed; scroll
                    // flags are changed only when the params are AppBarLayout.LayoutParams.
                    if (topBarVisibleAction.isVisible()) {
                        if (appBarParams != null) {
                            appBarParams.setScrollFlags(
                                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                            )
                        }
                        activity.binding.topBar.setVisibility(View.VISIBLE)
                    } else {
                        // A hidden top bar stops scrolling and is set to GONE, so it takes no
                        // space.
                        if (appBarParams != null) {
                            appBarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL)
                        }
                        activity.binding.topBar.setVisibility(View.GONE)
                    }
                } else if (action is WebViewFragment.Action.AppBarOffsetAction) {
                    val offsetAction: WebViewFragment.Action.AppBarOffsetAction =
                        (action as WebViewFragment.Action.AppBarOffsetAction)
                    // The page's listener is added next to the one from onCreate and is not
                    // removed here.
                    activity.binding.appBarLayout.addOnOffsetChangedListener(offsetAction.listener)
                } else if (action is WebViewFragment.Action.ReadyAction) {
                    // The on-air text is requested for whichever page is current, which may differ
                    // from the page that sent ReadyAction.
                    val fragment = activity.getCurrentWebFragment()
                    if (fragment != null) {
                        activity.bottomBar.requestOnAirText(fragment)
                    }
                }
            }
        }

        /**
         * Shows or hides the loading view when the index matches.
         */
        class LoadingVisibilityHandler(
            private val index: Int,
            private val activity: HomeActivity
        ) : (Int, Boolean) -> Unit {
            /**
             * Both branches have the same effect: only an event whose index equals this handler's
             * index passes its flag to loadingView.show; e.g. the recent page's handler (index 1)
             * ignores (0, true).
             */
            override fun invoke(diffIndex: Int, diffCombined: Boolean) {
                if (diffCombined) {
                    if (diffIndex == index) {
                        activity.binding.loadingView.show(diffCombined)
                    }
                } else {
                    if (diffIndex == index) {
                        activity.binding.loadingView.show(diffCombined)
                    }
                }
            }
        }
    }

    class TouchConsumer : View.OnTouchListener {
        /**
         * Returns true for every event, so touches that reach this listener are consumed.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }
}
