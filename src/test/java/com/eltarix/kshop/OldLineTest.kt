/*
 * Robolectric tests that start the app's activities, a download service and a layout behavior
 * against a local HTTP server driven through KShopServer and AppHost. Before each test, reset puts
 * back the shared state: the server's data, the foreground flag, the host address and the loaded
 * settings. The helpers build activities through setup(), move the main looper's clock with idle,
 * read the latest dialog and pop the next started intent from the shadows. Most screen tests call
 * loadSettings first, so AppSettings holds the server's UI response before a screen reads it. The
 * assertions check loaded URLs, the extras of started intents, view visibility and written
 * preferences.
 */
package com.eltarix.kshop

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.support.v4.os.ResultReceiver
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.eltarix.kshop.common.behavior.AnchorBehavior
import com.eltarix.kshop.common.network.FileDownloadService
import com.eltarix.kshop.common.util.DisplayUtils
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.ui.activity.KShopAppPopupActivity
import com.eltarix.kshop.ui.activity.KShopIntroActivity
import com.eltarix.kshop.ui.activity.KShopOverlayWebActivity
import com.eltarix.kshop.ui.OpenIntentDispatcherActivity
import com.eltarix.kshop.ui.activity.KShopSingleWebActivity
import com.eltarix.kshop.ui.activity.KShopWebActivity
import com.eltarix.kshop.ui.activity.PhotoViewActivity
import com.eltarix.kshop.ui.component.InfiniteViewPager
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.component.webview.PullToRefreshNestedWebView
import com.eltarix.kshop.ui.service.PushReceiveCounter
import com.eltarix.kshop.ui.view.DragDismissLayout
import com.eltarix.support.util.permission.PermissionActivity
import com.google.android.material.tabs.TabLayout
import com.handmark.pulltorefresh.library.PullToRefreshBase
import java.io.File
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.KShopServer
import java.time.Duration

/** The oldest Java line: its intro, home, web, pay, overlay, popup and photo screens, started as the line starts them. */
@RunWith(RobolectricTestRunner::class)
class OldLineTest {
    /**
     * Read once per test instance. Every expected URL is built from it, so it must match the
     * address that reset hands to AppHost.useServer.
     */
    private val server = AppHost.serverUrl()
    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Several objects here are static and would carry one test's state into the next. Each line
     * below clears one of them before the test body runs.
     */
    @Before
    fun reset() {
        KShopServer.reset()
        // A pause and resume in one test would otherwise leave this flag set for the next test's
        // first start.
        KShopApplication.isReturnToForeground = false
        // Undoes tests that point AppHost at another address, such as the unreachable one in the
        // failed-splash test.
        AppHost.useServer(server)
        // Drops any loaded server data, so a test that skips loadSettings starts with none.
        AppSettings.clear()
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due. With the default
     * 0, only tasks already due run. For example, idle(2_000) lets a posted 2 s splash delay fire.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible. The
     * default intent names only the class and carries no extras.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Fails if no dialog has been shown yet, or if the latest one is not an androidx AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** The server's data, as the intro's splash loads it. */
    private fun loadSettings() {
        // The empty callback ignores the result. The next line blocks until getUiResponse returns
        // a non-null value, which is the signal that the load ended.
        AppSettings.load { }
        AppHost.waitFor { AppSettings.getUiResponse(app) }
    }

    /**
     * Each call pops one intent from the shadow's queue. A second call returns the next started
     * intent, or null when there is none.
     */
    private fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    private fun web(activity: Activity): WebView = activity.findViewById(R.id.webView)

    /**
     * Calls the installed WebViewClient directly, as if the page had navigated, then idles so that
     * posted work runs. It returns the client's Boolean, where true means the app took the link.
     */
    private fun link(view: WebView, url: String) = shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, url).also { idle() }

    private fun broadcast(action: String, param: String) {
        // The action gets the app's prefix, and setPackage keeps the broadcast inside this app.
        // The receivers read their value from the param extra.
        app.sendBroadcast(Intent("com.eltarix.kshop.action.$action").setPackage(app.packageName).putExtra("param", param))
        // Lets receivers that run on the main looper handle the broadcast before the caller
        // asserts.
        idle()
    }

    @Test
    fun introRunsItsStepsThenOpensTheTabbedHome() {
        // A latest version higher than the app's own makes the splash show the update alert.
        KShopServer.setLatestVersion("99.0")
        val intro = open(KShopIntroActivity::class.java)
        // the permission notice, then the splash, which loads the server's data
        intro.findViewById<View>(R.id.btn_permission_confirm).performClick()
        // the data comes in on the splash's thread; the splash then shows for 2 s
        AppHost.waitFor { idle(2_000); ShadowDialog.getLatestDialog() }
        // the update alert (type 1 may be put off), then the push offer, then the guide
        assertEquals("Update available", dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // The negative button puts the update off, so the flow moves on to the push offer.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The next dialog is posted to the looper, so it only shows after this idle.
        idle()
        // Accepts the push offer, which should send the agreement to the server and turn push on
        // locally.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The agreement request is sent off the main thread, so the test polls the server's
        // request log until it appears.
        assertNotNull(AppHost.waitFor { KShopServer.requests().firstOrNull { it.contains("/customer/push/agree?agreeYn=Y") } })
        assertTrue(AppPreferences.getInstance().isPushEnable)
        idle()
        // Skipping the guide is the last step; the intro then finishes and starts the home.
        intro.findViewById<View>(R.id.btn_guide_skip).performClick()
        idle()
        assertTrue(intro.isFinishing)
        val next = shadowOf(intro).nextStartedActivity
        assertEquals(KShopHomeActivity::class.java.name, next.component!!.className)

        // The home is built from the very intent the intro started, so any extras the intro set
        // reach it.
        val home = open(KShopHomeActivity::class.java, next)
        idle()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(4, tabs.tabCount)
        val pager = home.findViewById<InfiniteViewPager>(R.id.viewPager)
        // The pager opens on item 1 and not 0. That page loads the site's root, "$server/".
        assertEquals(1, pager.currentItem)
        val page = pager.currentFragment as WebViewFragment
        assertEquals("$server/", shadowOf(page.getWebView()).lastLoadedUrl)
    }

    @Test
    fun introChecks_aSkippedStepsBackAndAFailedSplash() {
        // Marks the permission notice as already shown, so the intro passes over it.
        AppPreferences.getInstance().isPermissionNoticeShown = true
        // the notice, shown before, is passed over; back before the next step closes the intro
        val skipped = Robolectric.buildActivity(KShopIntroActivity::class.java, Intent(app, KShopIntroActivity::class.java)).create().get()
        skipped.onBackPressed()
        assertTrue(skipped.isFinishing)
        // no server: the splash fails, and its alert's button ends the intro without the home
        AppHost.useServer("http://127.0.0.1:1")
        val intro = open(KShopIntroActivity::class.java)
        // Waits for a dialog that is both present and showing, because the failure is reported
        // from the splash's thread.
        AppHost.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(intro.isFinishing)
        // A null here shows that the intro ended without starting the home.
        assertNull(shadowOf(intro).nextStartedActivity)
    }

    @Test
    fun homeShowsThePopupAndOpensSearchCartAndCategories() {
        // Registers a popup with one image and one link. Only the image list is expected in the
        // started intent.
        KShopServer.addAppPopup("$server/push/img/a", "$server/display/event")
        loadSettings()
        val home = open(KShopHomeActivity::class.java)
        // Gives the home 300 ms for delayed work, such as starting the popup.
        idle(300)
        val popup = started(home)
        assertEquals(KShopAppPopupActivity::class.java.name, popup.component!!.className)
        assertEquals(listOf("$server/push/img/a"), popup.getStringArrayListExtra("imageUrls"))
        val bar = home.findViewById<View>(R.id.topActionToolBarView)
        bar.findViewById<View>(R.id.ib_top_search).performClick()
        // The search link carries an empty q and the app=1 flag, as the cart link below does.
        assertEquals("$server/display/search?q=&app=1", started(home).getStringExtra("url"))
        bar.findViewById<View>(R.id.ib_top_cart).performClick()
        assertEquals("$server/custord/cart?app=1", started(home).getStringExtra("url"))
        // The drawer's first child is the first category that came from the loaded settings. Its
        // click opens that category's page.
        val category = home.findViewById<android.view.ViewGroup>(R.id.ll_drawer_category).getChildAt(0)
        assertEquals("가전/디지털", (category as TextView).text)
        category.performClick()
        assertEquals("$server/display/category/1", started(home).getStringExtra("url"))
        // "not today": the next home shows no popup
        AppPreferences.getInstance().popupHiddenTime = System.currentTimeMillis()
        val again = open(KShopHomeActivity::class.java)
        idle(300)
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun homeTakesTheWebSessionRenewsItAndFollowsItsBroadcasts() {
        // Both cookies are set for the server before the home starts, because the home reads the
        // session on start.
        CookieManager.getInstance().setCookie(server, "mc=M1")
        CookieManager.getInstance().setCookie(server, "cs=S1")
        loadSettings()
        // The controller is kept so that the test can pause and resume the same activity later.
        val controller = Robolectric.buildActivity(KShopHomeActivity::class.java).setup()
        val home = controller.get()
        // the web session's login is taken on start
        assertEquals("S1", AppPreferences.getInstance().cookieSession)
        assertTrue(AppSettings.isLoggedIn(home))
        // a tab's page tells the cart's count
        val page = home.findViewById<InfiniteViewPager>(R.id.viewPager).currentFragment as WebViewFragment
        // The page tells the cart count through a scheme link; the home puts 3 into its toolbar
        // badge.
        link(page.getWebView()!!, "kshop://cart?param=3")
        assertEquals("3", home.findViewById<View>(R.id.topActionToolBarView).findViewById<TextView>(R.id.tv_count).text)
        // back in front with the session expired: the server renews it and the page hears of the login
        controller.pause().resume()
        // The renewal is async, so the test polls until the page has been told of the login by
        // script.
        AppHost.waitFor { shadowOf(page.getWebView()).lastEvaluatedJavascript.takeIf { it == "appSchemExe.login();" } }
        assertEquals("appSchemExe.login();", shadowOf(page.getWebView()).lastEvaluatedJavascript)
        // The server's renewal hands back a changed session value, and it is stored in place of
        // S1.
        assertEquals("S1-r1", AppPreferences.getInstance().cookieSession)
        // the page's logout clears the session and the badge; a login sent home goes to the home tab
        link(page.getWebView()!!, "kshop://logout?param=N")
        assertFalse(AppSettings.isLoggedIn(home))
        // After logout the whole badge group is GONE, not just its count text.
        assertEquals(View.GONE, home.findViewById<View>(R.id.topActionToolBarView).findViewById<View>(R.id.vg_count).visibility)
        // The LOGIN_RESULT broadcast should make the home start itself on tab 1.
        broadcast("LOGIN_RESULT", "Y")
        assertEquals(1, started(home).getIntExtra("TAB_INDEX", -1))
    }

    @Test
    fun webScreenLoadsItsLinkAndFollowsThePagesSchemeLinks() {
        loadSettings()
        val controller = Robolectric.buildActivity(KShopWebActivity::class.java,
            KShopWebActivity.createIntent(app, "$server/display/event", null, true)).setup()
        val web = controller.get()
        val refresh = web.findViewById<PullToRefreshNestedWebView>(R.id.pullToRefreshNestedWebView)
        val view = refresh.refreshableView
        assertEquals("$server/display/event", shadowOf(view).lastLoadedUrl)
        // One link sets two flags: showYn=N hides the toolbar and pullToRefreshYn=Y turns
        // pull-to-refresh on.
        assertTrue(link(view, "kshop://actionBarYn?showYn=N&pullToRefreshYn=Y"))
        assertEquals(View.GONE, web.findViewById<View>(R.id.baseToolBar).visibility)
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, refresh.mode)
        // The same link with the flags reversed turns pull-to-refresh off again.
        assertTrue(link(view, "kshop://actionBarYn?showYn=Y&pullToRefreshYn=N"))
        assertEquals(PullToRefreshBase.Mode.DISABLED, refresh.mode)
        val menuBar = web.findViewById<View>(R.id.menuBarFragment)
        assertTrue(link(view, "kshop://menuBarYn?showYn=N"))
        assertEquals(View.GONE, menuBar.visibility)
        // Showing the action bar leaves the menu bar hidden, so the two flags are kept apart.
        assertTrue(link(view, "kshop://actionBarYn?showYn=Y&pullToRefreshYn=N"))
        assertEquals(View.GONE, menuBar.visibility)
        // the page's cart count goes to the home screen; its new window opens another web screen
        val sent = mutableListOf<String?>()
        // Captures the cart-badge broadcast that the web screen sends toward the home. The
        // not-exported flag keeps the registration inside the app.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { sent += intent.getStringExtra("param") }
        }, IntentFilter("com.eltarix.kshop.action.CART_BADGE_UPDATE"), Context.RECEIVER_NOT_EXPORTED)
        link(view, "kshop://cart?param=2")
        assertEquals(listOf("2"), sent)
        // A relative url is resolved against the server, giving $server/display/best for the new
        // web screen.
        link(view, "kshop://newWindow?url=/display/best")
        assertEquals("$server/display/best", started(web).getStringExtra("url"))
        // the menu bar: my page, and home
        menuBar.findViewById<View>(R.id.ib_mypage).performClick()
        assertEquals("my", started(web).getStringExtra("type"))
        menuBar.findViewById<View>(R.id.ib_home).performClick()
        assertEquals(KShopHomeActivity::class.java.name, started(web).component!!.className)
        // back from another screen with no view type: the home page loads
        controller.pause().stop().restart().start().resume()
        assertEquals("$server", shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun overlayShowsItsPageOverPartOfTheScreenAndSwallowsAppLinks() {
        // The last argument, 0.5f, is the part of the screen that the overlay's sheet takes.
        val overlay = open(KShopOverlayWebActivity::class.java, KShopOverlayWebActivity.newIntent(app, "이벤트", "$server/display/event", 0.5f))
        assertEquals("이벤트", overlay.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("$server/display/event", shadowOf(web(overlay)).lastLoadedUrl)
        val drag = web(overlay).parent.parent as DragDismissLayout
        // The height is (screen height − status bar height) × 0.5, cut to an int. For example,
        // (800 − 24) × 0.5 gives 388.
        val expected = ((DisplayUtils.getScreenHeight(overlay) - DisplayUtils.getStatusBarHeight(overlay)) * 0.5f).toInt()
        assertEquals(expected, (drag.layoutParams as FrameLayout.LayoutParams).height)
        // The overlay reports the new-window link as taken but starts no screen for it.
        assertTrue(link(web(overlay), "kshop://newWindow?url=/x"))
        assertNull(shadowOf(overlay).nextStartedActivity)
        // a calendar link without its times starts nothing
        assertTrue(link(web(overlay), "kshop://calendar?title=Sale"))
        assertNull(shadowOf(overlay).nextStartedActivity)
        overlay.findViewById<View>(R.id.ib_close).performClick()
        assertTrue(overlay.isFinishing)
    }

    @Test
    fun payWebLaunchesTheCardAppAndLoadsTheResultItReturns() {
        loadSettings()
        val controller = Robolectric.buildActivity(KShopSingleWebActivity::class.java,
            KShopSingleWebActivity.createIntent(app, "결제", "$server/order/pay", true)).setup()
        val pay = controller.get()
        // The pay screen appends app=1: with ?app=1 when the URL has no query, and with &app=1
        // when it already has one, as the next screen shows.
        assertEquals("$server/order/pay?app=1", shadowOf(web(pay)).lastLoadedUrl)
        val ordered = open(KShopSingleWebActivity::class.java, KShopSingleWebActivity.createIntent(app, "결제", "$server/order/pay?o=1", true))
        assertEquals("$server/order/pay?o=1&app=1", shadowOf(web(ordered)).lastLoadedUrl)
        // This screen was opened as a payment, and its close button stays hidden.
        assertEquals(View.GONE, pay.findViewById<View>(R.id.iv_close).visibility)
        // the page's ISP call: not installed, so its market page; the app's return brings the approval
        val isp = shadowOf(web(pay)).getJavascriptInterface("KCPPayApp")
        // Reflection with isAccessible lets the test call the bridge method without depending on
        // its visibility.
        isp.javaClass.getMethod("launchMISP", String::class.java).apply { isAccessible = true }.invoke(isp, "ispmobile://")
        idle()
        // With the card app absent, the bridge opens that app's store page instead.
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", started(pay).dataString)
        // PayPin installed: the page's link opens in it
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.skp.android.paypin" })
        val pin = shadowOf(web(pay)).getJavascriptInterface("KCPPayPinInfo")
        pin.javaClass.getMethod("getPaypinInfo", String::class.java).apply { isAccessible = true }.invoke(pin, "paypin://pay")
        idle()
        // The started intent is tied to the installed package, so only that app can receive it.
        started(pay).let { assertEquals("paypin://pay", it.dataString); assertEquals("com.skp.android.paypin", it.`package`) }
        // The returning deep link goes through the dispatcher, which finishes without starting a
        // screen. The pay screen picks up the result when it resumes.
        val back = Robolectric.buildActivity(OpenIntentDispatcherActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("kshop://kcp_card_pay?approval_key=KEY70000"))).setup().get()
        idle()
        assertTrue(back.isFinishing)
        assertNull(shadowOf(back).nextStartedActivity)
        // Bringing the pay screen back to the front is what makes it load the result page with the
        // approval key.
        controller.pause().stop().restart().start().resume()
        assertEquals("$server/order/kcp/result?approval_key=KEY7", shadowOf(web(pay)).lastLoadedUrl)
        // a card app's link
        assertTrue(link(web(pay), "ispmobile://pay?x=1"))
        assertEquals("ispmobile://pay?x=1", started(pay).dataString)
        // not a payment: a link back to the shop answers it and closes
        val modal = open(KShopSingleWebActivity::class.java, KShopSingleWebActivity.createIntent(app, "약관", "$server/terms", false))
        assertTrue(link(web(modal), "$server/display/event"))
        assertEquals(Activity.RESULT_OK, shadowOf(modal).resultCode)
        assertEquals("$server/display/event", shadowOf(modal).resultIntent.getStringExtra("load_url"))
    }

    @Test
    fun appPopupPagesOpenTheirLinksAndDoNotShowToday() {
        // The first popup page links to a web page, and the second page's link is a file link.
        val links = arrayListOf("$server/display/event", "kshop://file?url=$server/files/a.txt")
        val images = arrayListOf("$server/push/img/a", "$server/push/img/b")
        val popup = open(KShopAppPopupActivity::class.java, KShopAppPopupActivity.newIntent(app, links, images))
        val pager = popup.findViewById<ViewPager>(R.id.viewPager)
        // One indicator child per image.
        assertEquals(2, popup.findViewById<android.view.ViewGroup>(R.id.indicatorView).childCount)
        pager.getChildAt(0).performClick()
        assertEquals("$server/display/event", started(popup).getStringExtra("url"))
        // The popup closes after a short delay, and 400 ms covers it.
        idle(400)
        assertTrue(popup.isFinishing)
        // the second page's link downloads its file
        val second = open(KShopAppPopupActivity::class.java, KShopAppPopupActivity.newIntent(app, links, images))
        second.findViewById<ViewPager>(R.id.viewPager).getChildAt(1).performClick()
        // nextStartedService pops the service intent that the file link started.
        val download = shadowOf(app).nextStartedService
        assertEquals(FileDownloadService::class.java.name, download.component!!.className)
        assertEquals("$server/files/a.txt", download.getStringExtra("url"))
        // "not today"
        val third = open(KShopAppPopupActivity::class.java, KShopAppPopupActivity.newIntent(app, links, images))
        third.findViewById<View>(R.id.tv_do_not_show_today).performClick()
        idle(600)
        assertTrue(third.isFinishing)
        // The stored hidden time must fall within the last minute, so it was written during this
        // test.
        assertTrue(System.currentTimeMillis() - AppPreferences.getInstance().popupHiddenTime < 60_000)
        // lists that newIntent refused: nothing to show
        val empty = open(KShopAppPopupActivity::class.java, KShopAppPopupActivity.newIntent(app, arrayListOf(), arrayListOf()))
        idle(400)
        assertTrue(empty.isFinishing)
    }

    @Test
    fun fileDownloadWritesTheFileAndReportsEachStep() {
        // The destination is under the app's private files directory.
        val dest = File(app.filesDir, "a.txt")
        val steps = mutableListOf<Int>()
        // With a null handler, results are delivered on the thread that sends them, so the list is
        // guarded with synchronized.
        val receiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) { synchronized(steps) { steps += resultCode } }
        }
        val intent = Intent(app, FileDownloadService::class.java).putExtra("url", "$server/files/a.txt")
            .putExtra("dest", dest.path).putExtra("result_receiver", receiver)
        // handleIntent runs the service's work synchronously on this thread, so all reports arrive
        // before the asserts.
        Robolectric.buildIntentService(FileDownloadService::class.java, intent).handleIntent()
        // Only the first and last result codes are checked: 0, then 2. Any codes in between are
        // not checked.
        assertEquals(0, steps.first())
        assertEquals(2, steps.last())
        // The server's body for this file contains the file's own path, which proves that the
        // bytes were written.
        assertTrue(dest.readText().contains("/files/a.txt"))
    }

    @Test
    fun photoViewerPagesItsImagesFromTheGivenOne() {
        // The last argument is the starting index, so the pager opens on the second of the three
        // images.
        val photos = PhotoViewActivity.newIntent(app, arrayListOf("/img/1.png", "/img/2.png", "/img/3.png"), 1)
        val viewer = open(PhotoViewActivity::class.java, photos)
        assertEquals(1, viewer.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(3, viewer.findViewById<android.view.ViewGroup>(R.id.indicatorView).childCount)
        viewer.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(viewer.isFinishing)
        // a long drag up closes it too
        val dragged = open(PhotoViewActivity::class.java, photos)
        val pager = dragged.findViewById<ViewPager>(R.id.viewPager)
        val drag = pager.parent.parent as DragDismissLayout
        // A nested pre-scroll of 5000 px with a negative dy, followed by a stop, ends the drag.
        // The layout then finishes the activity.
        drag.onNestedPreScroll(pager, 0, -5_000, IntArray(2))
        drag.onStopNestedScroll(pager)
        assertTrue(dragged.isFinishing)
    }

    @Test
    fun permissionScreenReportsGrantedAndDeniedAndThePushCounterCloses() {
        val results = mutableListOf<Intent>()
        // Results come back as local broadcasts on this action. Each one is kept so that the last
        // one can be read.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { results += intent }
        }, IntentFilter("permission_delegator_activity"))
        // With the permission granted before the screen opens, the screen finishes at once and
        // reports granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val ask = Intent(app, PermissionActivity::class.java).putExtra("package_name", app.packageName)
            .putStringArrayListExtra("permissions", arrayListOf(Manifest.permission.CAMERA))
        assertTrue(open(PermissionActivity::class.java, ask).isFinishing)
        assertTrue(results.last().getBooleanExtra("granted", false))
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val denied = open(PermissionActivity::class.java, ask.putExtra("denied_message", "카메라 권한이 필요합니다").putExtra("denied_close_text", "닫기"))
        // Feeds a denied result, -1 being PERMISSION_DENIED, as the system would. The screen then
        // shows its denial dialog with the given message.
        denied.onRequestPermissionsResult(10, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        // The negative button is the close text. Pressing it sends the denied list and finishes
        // the screen.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf(Manifest.permission.CAMERA), results.last().getStringArrayListExtra("denied_permissions"))
        assertTrue(denied.isFinishing)
        // an interrupted request answers nothing: the camera is still denied
        val camera = Intent(app, PermissionActivity::class.java).putExtra("package_name", app.packageName)
            .putStringArrayListExtra("permissions", arrayListOf(Manifest.permission.CAMERA))
        val controller = Robolectric.buildActivity(PermissionActivity::class.java, camera).setup()
        val answered = results.size
        // Empty arrays are what an interrupted request delivers; the screen still sends exactly
        // one result.
        controller.get().onRequestPermissionsResult(10, emptyArray(), IntArray(0))
        idle()
        assertEquals(answered + 1, results.size)
        assertEquals(listOf(Manifest.permission.CAMERA), results.last().getStringArrayListExtra("denied_permissions"))
        // an open request asked again asks for the new permissions
        controller.newIntent(Intent(camera).putStringArrayListExtra("permissions", arrayListOf(Manifest.permission.RECORD_AUDIO)))
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), shadowOf(controller.get()).lastRequestedPermission.requestedPermissions)
        // The push counter screen finishes as soon as it opens.
        assertTrue(open(PushReceiveCounter::class.java).isFinishing)
    }

    @Test
    fun anchorBehaviorKeepsTheViewAboveOrBelowItsAnchor() {
        // Each behavior watches the view with the menu bar's id. The mode attribute picks whether
        // the child is placed above or below it.
        fun behavior(mode: Int) = AnchorBehavior(app, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.anchor0Id, "@id/menuBarFragment").addAttribute(R.attr.anchor1Mode, "$mode").build())
        val parent = androidx.coordinatorlayout.widget.CoordinatorLayout(app)
        // The anchor is 40 px tall and shifted down by 10 px; the child is left at its default
        // size.
        val anchor = View(app).apply { id = R.id.menuBarFragment; layout(0, 0, 100, 40); translationY = 10f }
        val child = View(app)
        assertTrue(behavior(1).layoutDependsOn(parent, child, anchor))
        behavior(1).onDependentViewChanged(parent, child, anchor)
        // Above: the anchor's shift minus its height, 10 − 40 = −30.
        assertEquals(-30f, child.translationY)
        behavior(2).onDependentViewChanged(parent, child, anchor)
        // Below: the anchor's height plus its shift, 40 + 10 = 50.
        assertEquals(50f, child.translationY)
    }
}
