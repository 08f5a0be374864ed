/*
 * Exercises HomeActivity against the KShopServer test server: its start-up, its WebViewFragment's
 * web view and KshopBridge calls, its web view client's link handling, its dialogs and the screens
 * it starts. Each test resets the server, BottomFragment's static flags and AppConfig.customer,
 * then calls open(), which builds the activity, waits until start-up ends in either a popup or the
 * on-air tooltip flag, and drains the main looper. Results are then read from Robolectric shadows
 * — the last evaluated script, the next started intent, the latest dialog — and from the requests
 * the server recorded, polling with AppHost.waitFor where work finishes later.
 */
package com.eltarix.kshop

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.platform.app.InstrumentationRegistry
import com.appsflyer.AppsFlyerLib
import com.eltarix.kshop.ui.component.BottomFragment
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.detail.DepthActivity
import com.eltarix.kshop.ui.detail.SelvyOCRActivity
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.popup.PromotionDialog
import com.eltarix.kshop.ui.popup.SlidingDialog
import com.eltarix.kshop.ui.video.VideoPlayActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.mitetix.nstation.ui.activity.NStationActivity
import config.AppConfig
import java.util.Date
import observer.AuthObservable
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import server.KShopServer

/** The earlier line's home: opened by its intent, its page's bridge calls and links to their results. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val server = AppHost.serverUrl()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The app writes to this file too: tests seed login tokens here and read back flags the app
     * stores.
     */
    private val prefs get() = app.getSharedPreferences("kshop", Context.MODE_PRIVATE)
    private lateinit var home: HomeActivity
    private lateinit var page: WebViewFragment
    /**
     * Valid only after open() has found the fragment; non-null asserted.
     */
    private val web get() = page.getWebView()!!
    /**
     * Looked up from the shadow on each use, so it is always the bridge registered on the current
     * web view.
     */
    private val bridge get() = shadowOf(web).getJavascriptInterface("KshopBridge") as WebViewFragment.JsBridge
    private val client get() = shadowOf(web).webViewClient

    @Before
    fun reset() {
        KShopServer.reset()
        // These companion flags are static and outlive a test; left true, open() would stop
        // waiting before the popups or tooltip had been decided.
        BottomFragment.isLiveTextFirst = true
        BottomFragment.isRequestOnAirText = false
        // Customer data is global as well; clearing it keeps a previous login's encCstId from
        // ending the waits in the login test.
        AppConfig.customer.clear()
    }

    private fun open() {
        // The server is set before the activity is built, so its start-up requests reach this
        // test's server.
        AppHost.useServer(server)
        home = Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.clear(app)).setup().get()
        page = home.supportFragmentManager.findFragmentById(R.id.container) as WebViewFragment
        // The intro's answer ends in the popups or the on-air tooltip.
        AppHost.waitFor { BottomFragment.isRequestOnAirText.takeIf { it } ?: ShadowDialog.getLatestDialog() }
        // Runs whatever main-thread work the start-up answer posted.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Only the newest script is kept, so each check must come right after the call that produced
     * it.
     */
    private fun script() = shadowOf(web).lastEvaluatedJavascript

    /**
     * Each call takes one intent off the shadow's queue; the next call returns the following one
     * or null.
     */
    private fun started(): Intent? = shadowOf(home).nextStartedActivity

    /** The URL of the depth page the home opened next. */
    private fun depth(): String? = started()?.takeIf { it.component?.className == DepthActivity::class.java.name }?.getStringExtra("URL")

    /**
     * Polls the server's recorded request lines, which begin with method and path, until one
     * starts with the prefix.
     */
    private fun request(prefix: String) = AppHost.waitFor { KShopServer.requests().firstOrNull { it.startsWith(prefix) } }

    private fun alertShows(text: String): AlertDialog? {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return null
        // Depth-first search of the view tree for a TextView whose text matches exactly.
        fun has(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
        // Null when the latest dialog is hidden or lacks the text, as well as when it is not an
        // AlertDialog.
        return dialog.takeIf { it.isShowing && has(it.window!!.decorView) }
    }

    /** The page loads as the web view reports it. */
    private fun loaded() {
        // Called by hand in the order a real load reports them, since the shadow web view only
        // records what it is asked to load.
        client.onPageStarted(web, server, null)
        client.onPageFinished(web, server)
        idle()
    }

    /**
     * The client's answer: true means the app took the URL itself instead of letting the web view
     * load it.
     */
    private fun link(url: String) = client.shouldOverrideUrlLoading(web, url).also { idle() }

    /** The system's permission screen answers "denied". */
    private fun denyRequest() {
        val request = shadowOf(home).lastRequestedPermission
        val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Every requested permission is marked denied and delivered through Activity's
        // dispatchRequestPermissionsResult by reflection, so the activity's own result path runs
        // with the original request code.
        ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, home, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.java, request.requestCode), ClassParameter.from(Intent::class.java, answer))
        idle()
    }

    @Test
    fun homeLoadsItsPageWithHeadersAndTheServersData() {
        open()
        assertEquals(server, shadowOf(web).lastLoadedUrl)
        val headers = shadowOf(web).lastAdditionalHttpHeaders
        assertEquals("N", headers["kshop-kakaosetup-yn"])
        assertTrue(headers["kshop-connection-type"] in setOf("L", "W"))
        assertNotNull(request("POST /display/api/app/init/ui?appVersion="))
        // Start-up data from the server has filled AppConfig.url by now, so the path is the
        // server's.
        assertEquals("/custord/myPage", AppConfig.url.myPage)
        // No popups: the on-air tooltip is asked for once the page has loaded.
        assertNull(script())
        loaded()
        assertEquals("appSchemExe.requestBrdTooltip();", script())
    }

    @Test
    fun promotionPopupIsCountedAndItsCloseLeadsToTheTooltip() {
        KShopServer.addPromotion("N", "$server/img/p.png", "/event")
        open()
        val dialog = ShadowDialog.getLatestDialog() as PromotionDialog
        assertTrue(dialog.isShowing)
        // Waits for the first collect call, then requires one carrying el=show for the popup's
        // display.
        assertNotNull(request("POST /collect"))
        assertTrue(KShopServer.requests().any { it.startsWith("POST /collect") && it.contains("el=show") })
        dialog.findViewById<View>(R.id.blackbox_gallery_list_dialog_close).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // The flag was still false when open() stopped on the dialog; only the close sets it.
        assertTrue(BottomFragment.isRequestOnAirText)
        assertNotNull(AppHost.waitFor { KShopServer.requests().firstOrNull { it.contains("el=popup_close") } })
    }

    @Test
    fun pushOfferAgreedShowsTheBenefitAndItsLink() {
        // Granted ahead, so agreeing needs no system permission screen before the request is sent.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        KShopServer.setPushPopup("$server/img/push.png", "/event/benefit")
        open()
        val offer = ShadowDialog.getLatestDialog() as SlidingDialog
        offer.findViewById<View>(R.id.gallery_list_sliding_dialog_confirm_btn).performClick()
        idle()
        val sent = request("POST /display/api/app/customer/push/agree")!!
        // The whole request line doubles as the failure message.
        assertTrue(sent, sent.contains("agreeYn=Y") && sent.contains("mktAgreeYn=Y"))
        val benefit = AppHost.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }!!
        benefit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("kshop://goWeb?type=sub1&url=/event/benefit", started()?.dataString)
        // Any positive value shows the key was written; the default 0 means it never was.
        assertTrue(prefs.getLong("popup_store_date_induce", 0) > 0)
    }

    @Test
    fun loggedInHomeRenewsTheTokensAndOpensNStation() {
        // URL-safe, unpadded, single-line Base64 is the form of a JWT segment, so the middle part
        // of h.payload.s carries the subject C7.
        val payload = Base64.encodeToString("""{"sub":"C7"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // commit writes synchronously, so the login state is in place before open() builds the
        // activity.
        prefs.edit().putBoolean("is_login", true).putString("pref_app_nkat", "h.$payload.s").putString("pref_app_nkrt", "RT-7").commit()
        val updates = mutableListOf<Any?>()
        AuthObservable.getInstance().addObserver { _, value -> updates += value }
        open()
        assertNotNull(request("POST /custord/api/authentication/authenticate"))
        AppHost.waitFor { updates.firstOrNull() }
        assertEquals(mapOf("name" to "UPDATE_AUTH", "result" to "200"), updates.first())
        // The stored access token must have been replaced by the renewal.
        assertNotEquals("h.$payload.s", prefs.getString("pref_app_nkat", null))
        // encCstId comes from the token's sub; an empty value keeps the wait going.
        assertEquals("C7", AppHost.waitFor { AppConfig.customer.encCstId?.takeIf { it.isNotEmpty() } })

        bridge.goNStation()
        assertEquals(NStationActivity::class.java.name, started()?.component?.className)
        // N Station's own preferences file also receives the customer id.
        assertEquals("C7", app.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE).getString("PREFER_USER_ID", null))
    }

    @Test
    fun bridgeAnswersPushInfoToolbarAndBio() {
        open()
        bridge.getPushInfo()
        // The uuid is read back from prefs, so the check holds whatever value the app generated.
        assertEquals("appSchemExe.getPushInfo(\"${prefs.getString("pref_app_uuid", null)}\",\"n\",\"n\");", script())

        // The page hides the toolbar: the bottom bar goes, and the page hears it was done.
        bridge.setToolbarActive("false")
        idle()
        assertEquals(View.GONE, home.bottomBar.view!!.visibility)
        assertEquals("appSchemExe.toolbarControlledResult();", script())

        bridge.getBioPermission("생체 인증을 사용합니다")
        idle()
        // Confirming the bio prompt both answers the page with true and stores the permission.
        alertShows("생체 인증을 사용합니다")!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("appSchemExe.getBioPermission(\"true\");", script())
        assertTrue(prefs.getBoolean("permission_bio", false))

        // The title layer count while the app bar has not settled: the page still hears it, and touch comes back.
        bridge.getTitleLayerCount()
        // A wall-clock pause, then a drain: the answer and the touch restore are only checked once
        // the delayed work has run.
        Thread.sleep(2_000)
        idle()
        assertTrue(script()!!.startsWith("appSchemExe.getTitleLayerCountResult("))
        assertNull(shadowOf(home.binding.root).onTouchListener)
    }

    @Test
    fun pushAgreeGoesToTheServerAndBackToThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        open()
        // The page names its callback; the app later calls it by this name with the result.
        bridge.setPushAgreeCb("onPush")
        idle()
        val sent = request("POST /display/api/app/customer/push/agree")!!
        assertTrue(sent, sent.contains("agreeYn=Y") && sent.contains("mktAgreeYn=Y"))
        val alert = AppHost.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }!!
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // y reaches the named callback only after the alert is confirmed.
        assertEquals("onPush(\"y\");", script())
        assertTrue(prefs.getBoolean("is_mkt_push_enable", false))
    }

    @Test
    fun pageCallsOpenTheirScreensAndEvents() {
        // Camera granted, so OCR starts without a permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        open()
        bridge.logEvent("view_item", """{"item_id":"P1"}""")
        // The JSON parameters arrive as Bundle entries of the newest view_item event.
        assertEquals("P1", FirebaseAnalytics.getInstance(app).events.last { it.first == "view_item" }.second.getString("item_id"))
        bridge.recordEvent("af_purchase", """{"af_revenue":"100"}""")
        assertEquals("100", AppsFlyerLib.getInstance().events.last().second["af_revenue"])

        bridge.goSetting()
        assertEquals(SettingActivity::class.java.name, started()?.component?.className)
        // Not logged in here, so N Station sends the customer to the login page instead.
        bridge.goNStation()
        assertEquals("$server/custord/loginPage", depth())
        bridge.goToolbarMenu("order")
        idle()
        assertEquals("$server/custord/order/list", depth())

        bridge.goOCRCard()
        idle()
        val ocr = shadowOf(home).nextStartedActivityForResult
        assertEquals(SelvyOCRActivity::class.java.name, ocr.intent.component?.className)
        shadowOf(home).receiveResult(ocr.intent, Activity.RESULT_OK,
            Intent("action.ocr.result").putExtra("extra.ocr.number", "1234").putExtra("extra.ocr.validity", "12/30"))
        idle()
        // The OCR result becomes JSON with status 1, and that JSON is quoted again as a string
        // argument; hence the escaped quotes, and org.json's escaping of the slash in 12/30.
        assertEquals("appSchemExe.callBackOCRCard(\"{\\\"status\\\":\\\"1\\\",\\\"result\\\":{\\\"number\\\":\\\"1234\\\",\\\"validity\\\":\\\"12\\/30\\\"}}\");", script())

        bridge.refreshCall()
        idle()
        // refreshCall reloads the current page exactly once.
        assertEquals(1, shadowOf(web).reloadInvocations)
    }

    @Test
    fun myTabOpensItsDepthPageWithTitleHeadersAndTheLinesBridge() {
        open()
        home.findViewById<View>(R.id.myButton).performClick()
        idle()
        val depth = Robolectric.buildActivity(DepthActivity::class.java, started()).setup().get()
        assertEquals("마이쇼핑", depth.findViewById<TextView>(R.id.topBarTitle).text)
        val view = shadowOf((depth.supportFragmentManager.findFragmentById(R.id.container) as WebViewFragment).getWebView())
        assertEquals("$server/custord/myPage", view.lastLoadedUrl)
        assertEquals("N", view.lastAdditionalHttpHeaders["kshop-kakaosetup-yn"])
        val bridge = view.getJavascriptInterface("KshopBridge") as WebViewFragment.JsBridge
        bridge.getTitleLayerCount()
        // Answered at once here, with no wait, unlike the home page.
        assertEquals("appSchemExe.getTitleLayerCountResult(\"2\");", view.lastEvaluatedJavascript)
        // The page's toolbar menu goes through the depth page's bottom bar.
        bridge.goToolbarMenu("order")
        idle()
        assertEquals("$server/custord/order/list", shadowOf(depth).nextStartedActivity.getStringExtra("URL"))
        val ott = Robolectric.buildActivity(DepthActivity::class.java,
            DepthActivity.new(app, "$server/display/kplayy", "OTT", DepthActivity.PageType.OTT)).setup().get()
        val ottPage = ott.supportFragmentManager.findFragmentById(R.id.container) as WebViewFragment
        (shadowOf(ottPage.getWebView()).getJavascriptInterface("KshopBridge") as WebViewFragment.JsBridge).goToolbarMenu("kplay")
        // An OTT page asked for kplay finishes itself instead of opening another screen.
        idle()
        assertTrue(ott.isFinishing)
    }

    @Test
    fun playersTvListShowsTheTvGuideOnTheHomeTab() {
        open()
        // The guide path is awaited because the app may not have it yet right after start-up.
        val guide = AppHost.waitFor { AppConfig.tvGuideUrl }
        val player = Robolectric.buildActivity(VideoPlayActivity::class.java,
            VideoPlayActivity.new(app, "쇼", "$server/vod/v1.wav", "", "", "", "vod", 0)).setup().get()
        player.goTvList()
        // The player's TV-list intent is handed to the running home through onNewIntent, and home
        // loads the guide in its own web view.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, shadowOf(player).nextStartedActivity)
        idle()
        // The guide path is resolved against the server.
        assertEquals("$server$guide", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun linksGoByKind() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        open()
        assertTrue(link("kshop://goWeb?type=sub1&url=$server/event"))
        assertEquals("$server/event", depth())
        assertTrue(link("sms:?body=hello"))
        // The body moves into the sms_body extra and the data becomes smsto: with no number.
        started()!!.let { assertEquals("smsto:", it.dataString); assertEquals("hello", it.getStringExtra("sms_body")) }
        assertTrue(link("tel:1500-0000"))
        // With CALL_PHONE granted, a tel: link calls directly rather than opening the dialer.
        started()!!.let { assertEquals(Intent.ACTION_CALL, it.action); assertEquals("tel:1500-0000", it.dataString) }
        assertTrue(link("market://details?id=com.kakao.talk"))
        assertEquals("market://details?id=com.kakao.talk", started()?.dataString)
        assertTrue(link("intent://pay#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end"))
        assertEquals("ispmobile://pay", started()?.dataString)
        // A web link stays in the page: the app loads it itself, with its headers.
        assertTrue(link("$server/display/event"))
        assertEquals("$server/display/event", shadowOf(web).lastLoadedUrl)
        assertEquals("N", shadowOf(web).lastAdditionalHttpHeaders["kshop-kakaosetup-yn"])
    }

    @Test
    fun menuOpensItsLinksAndCalls() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        open()
        home.findViewById<View>(R.id.menuButton).performClick()
        idle()
        home.findViewById<View>(R.id.delivery_btn).performClick()
        idle()
        assertEquals("$server/custord/order/list", depth())
        // Following a menu link also removes the menu fragment.
        assertNull(home.supportFragmentManager.findFragmentById(R.id.menuContainer))
        home.findViewById<View>(R.id.menuButton).performClick()
        idle()
        home.findViewById<View>(R.id.bottom_call_btn).performClick()
        idle()
        // The menu's call button dials the same number as a tel: link.
        started()!!.let { assertEquals(Intent.ACTION_CALL, it.action); assertEquals("tel:1500-0000", it.dataString) }
    }

    @Test
    fun deniedCallIsRememberedThenExplained() {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        open()
        link("tel:1500-0000")
        denyRequest()
        assertTrue(prefs.getBoolean("call_permission_ignored", false))
        // A first denial is only remembered; no dialog yet.
        assertNull(ShadowDialog.getLatestDialog())
        link("tel:1500-0000")
        denyRequest()
        // A second denial, after the first was remembered, explains why calls need the permission.
        assertNotNull(alertShows(app.getString(R.string.call_permission_denied)))
        // Drains every remaining started intent; none may be a call.
        assertTrue(generateSequence { started() }.none { it.action == Intent.ACTION_CALL })
    }

    @Test
    fun fileChooserOffersTheCameraAndHandsItsPhotoToThePage() {
        // Both granted, so the chooser starts at once with a camera entry.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        open()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = true
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        val answers = mutableListOf<Array<Uri>?>()
        assertTrue(shadowOf(web).webChromeClient!!.onShowFileChooser(web, { answers += it }, params))
        idle()
        val chooser = shadowOf(home).nextStartedActivityForResult
        // The camera is offered as the chooser's first initial intent.
        val camera = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.first() as Intent
        // the camera writes through the app's file provider
        val photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("${app.packageName}.fileprovider", photo.authority)
        // RESULT_OK with no data means the camera took the picture, so the app answers with the
        // URI it gave the camera.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(listOf(photo), answers.single()!!.toList())
    }

    @Test
    fun failedLoadShowsTheErrorAndRetryReloads() {
        open()
        val error = page.requireView().findViewById<View>(R.id.netErrorContainer)
        client.onPageStarted(web, server, null)
        @Suppress("DEPRECATION")
        client.onReceivedError(web, -2, "host lookup", server)
        idle()
        assertEquals(View.VISIBLE, error.visibility)
        val retry = page.requireView().findViewById<View>(R.id.netErrorRetry)
        retry.performClick()
        assertEquals(1, shadowOf(web).reloadInvocations)
        // Retry stays disabled until the reload finishes, so repeated taps cannot queue more
        // reloads.
        assertFalse(retry.isEnabled)
        loaded()
        assertEquals(View.GONE, error.visibility)
        // Re-enabled only after the load, and not at once, hence the wait.
        assertTrue(AppHost.waitFor { retry.isEnabled.takeIf { it } } == true)
        // A page whose certificate fails is refused, and the customer is told.
        val answers = mutableListOf<String>()
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        client.onReceivedSslError(web, handler, SslError(SslError.SSL_UNTRUSTED, SslCertificate("shop", "shop", Date(), Date()), server))
        idle()
        alertShows("SSL Error가 발생하였습니다.")!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The certificate error must be cancelled, never proceeded, once the alert is confirmed.
        assertEquals(listOf("cancel"), answers)
    }
}
