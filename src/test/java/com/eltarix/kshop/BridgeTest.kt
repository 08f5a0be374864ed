/*
 * Drives MainActivity's JavaScript interfaces the way the page would, then checks what comes back.
 * Each test resets KShopServer and launches the app fresh. It then posts JSON through
 * AppInterface, or calls KshopBridge and the analytics interface directly. Next it idles the main
 * looper so queued work runs. Last, it inspects the last evaluated script, started intents,
 * preferences, dialogs, and the events the analytics libraries recorded. Answers that arrive
 * asynchronously, such as server replies, are polled with AppHost.waitFor until they appear or
 * time runs out.
 */
package com.eltarix.kshop

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ResultReceiver
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.biometric.BiometricPrompt
import app.analytics.AnalyticsBridge
import app.hybrid.BioAuthResult
import app.webview.JsBridge
import app.webview.WebInterface
import com.appsflyer.AppsFlyerLib
import com.eltarix.kshop.utils.AuthHelper
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.Status
import com.google.firebase.analytics.FirebaseAnalytics
import com.mitetix.nstation.ui.activity.NStationActivity
import com.navercorp.nid.NaverIdLoginSDK
import com.useinsider.insider.Insider
import kakaoshare.KakaoLinkService
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import server.KShopServer
import java.security.MessageDigest

/** The page's calls on MainActivity, through the interfaces MyWebView registered, to their results. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    /**
     * Resolved per test instance. Without the kshop.server property, AppHost starts the local
     * server once and keeps it in its companion, so later instances reuse it.
     */
    private val server = AppHost.serverUrl()
    /**
     * A getter rather than a stored value, so it always reads the application Robolectric built
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("kshop", Context.MODE_PRIVATE)
    /**
     * Set in start() to the last activity the launch chain reached; if that is not MainActivity,
     * the cast fails.
     */
    private lateinit var main: MainActivity

    /**
     * The action of KakaoTalk's login screen. Registering an app for it in a test makes the Kakao
     * login go through that screen instead of the account page.
     */
    private val TALK_LOGIN = "com.kakao.talk.intent.action.CAPRI_LOGGED_IN_ACTIVITY"

    @Before
    fun start() {
        // Runs before the launch, so the server requests later tests look for come from this
        // test's app.
        KShopServer.reset()
        // Notifications allowed, so the start asks for no permission screen.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // launch follows every activity the app starts, and the main screen whose web view carries
        // the bridges is the last one.
        main = AppHost.launch(server).last() as MainActivity
    }

    /**
     * The object MyWebView registered under this name with addJavascriptInterface, as
     * Robolectric's shadow recorded it.
     */
    private fun bridge(name: String): Any = shadowOf(main.binding.webView).getJavascriptInterface(name)

    /** The page's AppInterface.postMessage(json). */
    private fun post(group: String, function: String, args: String = "{}") = postRaw("""{"group":"$group","function":"$function","args":$args}""")

    /**
     * Each post idles the main looper, so work the bridge posts to the UI thread has run before
     * the test asserts anything.
     */
    private fun postRaw(json: String) = (bridge("AppInterface") as WebInterface).postMessage(json).also { idle() }

    /**
     * Runs every task already queued on the main looper. Delayed tasks and other threads are not
     * waited for, which is why some checks poll instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The last script the app sent back to the page. */
    private fun script(): String? = shadowOf(main.binding.webView).lastEvaluatedJavascript

    /**
     * Pops the next intent the activity started. Each call consumes one, so intents are read in
     * the order they were sent, and null means none is left.
     */
    private fun started(): Intent? = shadowOf(main).nextStartedActivity

    /**
     * Checks the most recent dialog only: it counts when it is showing and some TextView in its
     * tree has exactly this text.
     */
    private fun dialogShows(text: String): Boolean {
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return false
        // Depth-first walk: a TextView matches by its whole text, and a ViewGroup matches if any
        // child does.
        fun has(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
        return dialog.isShowing && has(dialog.window!!.decorView)
    }

    /**
     * A resolver entry for pkg. Added to the package manager for an intent, it makes that app look
     * installed to the code that checks for it.
     */
    private fun app(pkg: String) = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } }

    /** The biometric prompt's answer, as the system hands it to AuthHelper's callback. */
    private fun promptAnswers(errorCode: Int?) {
        val helper = main.phonePermission.value
        // Reads AuthHelper's private authCallback by reflection, so the test can deliver the
        // prompt's outcome as the system would.
        val callback = AuthHelper::class.java.getDeclaredField("authCallback").apply { isAccessible = true }
            .get(helper) as BiometricPrompt.AuthenticationCallback
        if (errorCode == null) {
            // AuthenticationResult has no public constructor, so it is built reflectively with no
            // crypto object and type 2, AUTHENTICATION_RESULT_TYPE_BIOMETRIC.
            val result = BiometricPrompt.AuthenticationResult::class.java
                .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.java)
                .apply { isAccessible = true }.newInstance(null, 2)
            callback.onAuthenticationSucceeded(result)
        } else {
            // A non-null code is delivered as an authentication error with an empty message.
            callback.onAuthenticationError(errorCode, "")
        }
        // Lets whatever the callback posted, such as the script to the page, run before the caller
        // asserts.
        idle()
    }

    @Test
    fun openAndNavigateStartTheirScreens() {
        // A relative link is resolved against the server base: /event becomes server + /event and
        // leaves the app as an ACTION_VIEW intent.
        post("open", "browser", """{"link":"/event"}""")
        val browser = started()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("$server/event", browser.dataString)

        // A link without a leading slash gets the same base: cart becomes server + /cart, passed
        // to WebViewActivity in extra_link.
        post("open", "newwindow", """{"link":"cart"}""")
        val window = started()!!
        assertEquals(WebViewActivity::class.java.name, window.component?.className)
        assertEquals("$server/cart", window.getStringExtra("extra_link"))

        // navigate/home restarts MainActivity with the resolved link rather than loading it in
        // place.
        post("navigate", "home", """{"link":"/best"}""")
        val home = started()!!
        assertEquals(MainActivity::class.java.name, home.component?.className)
        assertEquals("$server/best", home.getStringExtra("extra_link"))
    }

    @Test
    fun bioLoginStoresTheKeyAndAnswersThePage() {
        // bioSetting only stores the key; nothing is answered to the page.
        post("login", "bio", """{"type":"bioSetting","nkbt":"BT-1"}""")
        assertEquals("BT-1", prefs.getString("pref_app_nkbt", null))

        // Biometrics are there: the page may offer them once.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        // The same check is sent twice and answers true, then false, so the second call sees that
        // the offer was already made.
        post("login", "bio", """{"type":"checkBioLogin","callback":"onCheck"}""")
        assertEquals("onCheck(true)", script())
        post("login", "bio", """{"type":"checkBioLogin","callback":"onCheck"}""")
        assertEquals("onCheck(false)", script())

        // Turning bio login on: the prompt succeeds, the key is kept (a missing key is sent as empty).
        post("login", "bio", """{"type":"showBioLogin","callback":"onShow"}""")
        // showBioLogin answers with the key from its own message, not BT-1 stored by bioSetting;
        // with no nkbt, the page gets an empty string.
        promptAnswers(null)
        assertEquals("onShow(\"\")", script())
        post("login", "bio", """{"type":"showBioLogin","nkbt":"BT-2","callback":"onShow"}""")
        promptAnswers(null)
        assertEquals("onShow(\"BT-2\")", script())
        // A successful prompt for showBioLogin turns use_bio_auth on.
        assertTrue(prefs.getBoolean("use_bio_auth", false))

        // Logging in by biometrics hands the kept key to the page.
        post("login", "bio", """{"type":"bioLogin","callback":"onLogin"}""")
        // bioLogin carries no key, so BT-2 must come from the preferences that showBioLogin wrote.
        promptAnswers(null)
        assertEquals("onLogin(\"BT-2\")", script())
    }

    @Test
    fun lockedBiometricsAnswerEmptyAndTellTheUser() {
        post("login", "bio", """{"type":"showBioLogin","nkbt":"BT-3","callback":"onShow"}""")
        // A lockout error fails the prompt: the page gets an empty key and use_bio_auth stays
        // false.
        promptAnswers(BiometricPrompt.ERROR_LOCKOUT)
        assertEquals("onShow(\"\")", script())
        assertFalse(prefs.getBoolean("use_bio_auth", false))
        // The page's reply comes back; then the lock is explained.
        shadowOf(main.binding.webView).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        // The lock message waits for the page's reply to the callback script, which is why
        // onReceiveValue is called by hand first.
        assertTrue(dialogShows(BioAuthResult.ERROR_LOCK.message))
    }

    @Test
    fun loginEndedKeepsTokensAndIdentifiesTheUser() {
        // A three-part JWT-shaped token, header.payload.signature; only the payload is real, a
        // URL-safe unpadded base64 JSON object whose sub is C100.
        val payload = Base64.encodeToString("""{"sub":"C100"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // The expected user id is the uppercase hex SHA-512 of the sub claim, which both AppsFlyer
        // and Insider should receive.
        val hash = MessageDigest.getInstance("SHA-512").digest("C100".toByteArray()).joinToString("") { "%02X".format(it) }
        // autoLogin Y sets is_auto_login as well as is_login, and nkat and nkrt are kept as given.
        post("login", "ended", """{"autoLogin":"Y","nkat":"h.$payload.s","nkrt":"RT-1"}""")

        assertTrue(prefs.getBoolean("is_login", false))
        assertTrue(prefs.getBoolean("is_auto_login", false))
        assertEquals("h.$payload.s", prefs.getString("pref_app_nkat", null))
        assertEquals("RT-1", prefs.getString("pref_app_nkrt", null))
        assertEquals(hash, AppsFlyerLib.getInstance().customerUserId)
        // The push agreement is asked for with the tokens; its answer logs the user in to Insider.
        AppHost.waitFor { KShopServer.requests().firstOrNull { it.startsWith("GET /display/api/app/customer/push/agree") } }
        // Insider's user id is set only after the push agree reply, so it is polled rather than
        // read at once.
        assertEquals(hash, AppHost.waitFor { Insider.Instance.getCurrentUser().userId })

        // Logging out clears the login flag and Insider's user id together.
        post("login", "logout")
        assertFalse(prefs.getBoolean("is_login", true))
        assertNull(Insider.Instance.getCurrentUser().userId)
    }

    @Test
    fun shareGoesToKakaoSmsAndClipboard() {
        // KakaoTalk is installed: it answers kakaolink://send.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://send")), app("com.kakao.talk"))
        // The message is URL-encoded in the JSON, so %25 must arrive as % in the shared
        // description.
        post("share", "kakao", """{"title":"Deal","imgUrl":"$server/d.png","message":"50%25","link":"$server/deal"}""")
        // KakaoLinkService records what it sent, and the last entry is this share.
        val sent = KakaoLinkService.instance.value.sent.last()
        assertEquals("Deal", sent.content.title)
        assertEquals("50%", sent.content.description)

        // SMS sharing opens an ACTION_SENDTO intent with the link as sms_body.
        post("share", "sms", """{"link":"$server/deal"}""")
        val sms = started()!!
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("$server/deal", sms.getStringExtra("sms_body"))

        // copy puts the link on the clipboard as the first item of the primary clip.
        post("share", "copy", """{"link":"$server/deal"}""")
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("$server/deal", clip.getItemAt(0).text)
    }

    @Test
    fun snsLoginHandsTheTokensToThePageOrShowsItsError() {
        // Without KakaoTalk the Kakao account signs in.
        post("snslogin", "kakao", """{"callback":"onKakao"}""")
        // Without KakaoTalk, login runs asynchronously through the account page, so the script is
        // polled. Only its prefix is fixed, hence startsWith.
        assertNotNull(AppHost.waitFor { script()?.takeIf { it.startsWith("onKakao(\"at-kakao-code-") } })

        // KakaoTalk's login screen answers through the result receiver: a code, then an error.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(TALK_LOGIN), app("com.kakao.talk"))
        // Two rounds through KakaoTalk, first a code and then an error. The error round sends no
        // script, so the code round's script stays last.
        for (answer in listOf("code" to "C9", "error" to "denied")) {
            post("snslogin", "kakao", """{"callback":"onTalk"}""")
            val talk = started()!!
            // The login intent must carry a PKCE challenge with the S256 method.
            assertEquals("S256", talk.getBundleExtra("com.kakao.sdk.talk.extraparams")!!.getString("code_challenge_method"))
            @Suppress("DEPRECATION")
            talk.getParcelableExtra<ResultReceiver>("key.result.receiver")!!.send(Activity.RESULT_OK, bundleOf(answer))
            idle()
        }
        assertEquals("onTalk(\"at-C9\",\"rt-C9\")", script())
        // The error round shows a dialog with this text instead of calling the page.
        assertTrue(dialogShows("인증 도중 오류가 발생했습니다."))

        post("snslogin", "naver", """{"callback":"onNaver"}""")
        // Naver login is started for a result, and the test returns RESULT_OK with an empty
        // intent.
        val login = shadowOf(main).nextStartedActivityForResult
        assertEquals(NaverIdLoginSDK.LOGIN_ACTION, login.intent.action)
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, Intent())
        // The tokens are whatever the Naver SDK now holds, each JSON-quoted, because the app
        // writes them into the script as string literals.
        val tokens = "${JSONObject.quote(NaverIdLoginSDK.getAccessToken())},${JSONObject.quote(NaverIdLoginSDK.getRefreshToken())}"
        assertEquals("onNaver($tokens)", script())
    }

    @Test
    fun nativeOpensSettingAlarmAndOfferwall() {
        // The setting screen gets the login name in extra_login_id.
        post("native", "setting", """{"loginName":"kim","loginType":"kakao"}""")
        val setting = started()!!
        assertEquals(SettingActivity::class.java.name, setting.component?.className)
        assertEquals("kim", setting.getStringExtra("extra_login_id"))

        // The push list answers with a link, which the main page opens.
        post("native", "alarm")
        val alarm = shadowOf(main).nextStartedActivityForResult
        assertEquals(PushListActivity::class.java.name, alarm.intent.component?.className)
        // When PushListActivity returns a link in extra_link, the main web view loads it.
        shadowOf(main).receiveResult(alarm.intent, Activity.RESULT_OK, Intent().putExtra("extra_link", "$server/event/1"))
        assertEquals("$server/event/1", shadowOf(main.binding.webView).lastLoadedUrl)

        // offerwall opens NStationActivity.
        post("native", "offerwall", """{"encCstId":"E1"}""")
        assertEquals(NStationActivity::class.java.name, started()?.component?.className)
    }

    /** The phone book, with one entry. */
    class Contacts : ContentProvider() {
        /**
         * A read-only contacts provider: every query returns the same single row.
         */
        override fun onCreate() = true
        /**
         * The row's values follow the requested projection, so the projection must have exactly
         * two columns, or addRow throws.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { addRow(arrayOf("Kim", "010-1234-5678")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun contactsReachThePage() {
        // Registered under the contacts authority, so the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The expected argument is a JSON array in a string, quoted again because the app passes
        // it to the page as one JS string literal.
        val kim = JSONObject.quote("""[{"nm":"Kim","no":"010-1234-5678"}]""")

        post("native", "allcontact", """{"callback":"onAll"}""")
        // allcontact answers asynchronously, so the script is polled until an onAll call appears.
        assertEquals("onAll($kim)", AppHost.waitFor { script()?.takeIf { it.startsWith("onAll") } })

        post("native", "contact", """{"callback":"onPick"}""")
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The picked URI points into the phone table, and the provider answers it with the same
        // single row.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")))
        assertEquals("onPick($kim)", script())
    }

    @Test
    fun deniedContactsEndInTheSettingsOffer() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS)
        fun deny(rationale: Boolean) {
            // Whether the system would show a rationale decides how the app counts this denial.
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, rationale)
            post("native", "contact", """{"callback":"onPick"}""")
            // The system's permission screen answers "denied".
            val request = shadowOf(main).lastRequestedPermission
            // The permission screen's reply: the requested names paired with one denied result.
            val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_DENIED))
            // dispatchRequestPermissionsResult is not public, so reflection delivers the reply the
            // way the system would.
            ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, main, "dispatchRequestPermissionsResult",
                ClassParameter.from(Int::class.java, request.requestCode), ClassParameter.from(Intent::class.java, answer))
            idle()
        }
        deny(rationale = true)
        // The first denial, with a rationale, stores 1.
        assertEquals(1, prefs.getInt("pref_deny_state_contact", 0))
        deny(rationale = false)
        // A denial without a rationale raises the count to 2.
        assertEquals(2, prefs.getInt("pref_deny_state_contact", 0))
        deny(rationale = false)
        // The third denial shows an offer dialog, and its positive button opens the app's details
        // settings.
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started()?.action)
    }

    @Test
    fun imagePermissionIsToldToThePage() {
        post("permission", "image", """{"callback":"onImage"}""")
        // Nothing is granted yet, so the page gets 'N'.
        assertEquals("onImage('N')", script())
        // Granting READ_MEDIA_IMAGES flips the answer to 'Y' only on SDK 33 or later, where
        // ImageShowRunnable checks that permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        post("permission", "image", """{"callback":"onImage"}""")
        assertEquals("onImage('Y')", script())
    }

    @Test
    fun requestsAnswerThePage() {
        post("request", "pushinfo", """{"callback":"onPush"}""")
        // start() granted notifications, so push info answers 'Y'.
        assertEquals("onPush('Y')", script())

        post("request", "uuid", """{"callback":"onUuid"}""")
        // The uuid answer is whatever pref_app_uuid holds.
        assertEquals("onUuid('${prefs.getString("pref_app_uuid", "")}')", script())

        post("request", "pushagree", """{"callback":"onAgree"}""")
        // pushagree answers only after the server replies, so the script is polled. The request
        // below must have sent agreeYn=Y.
        assertEquals("onAgree('Y')", AppHost.waitFor { script()?.takeIf { it.startsWith("onAgree") } })
        assertTrue(KShopServer.requests().any { it.startsWith("POST /display/api/app/customer/push/agree") && "agreeYn=Y" in it })

        // deviceoff shows a dialog whose positive button opens the system notification settings.
        post("request", "ospopup", """{"type":"deviceoff"}""")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started()?.action)
    }

    @Test
    fun failedPushAgreeAnswersNo() {
        // Points the app at a loopback address where the request fails, so the failure path runs.
        AppHost.useServer("http://127.0.0.1:9")
        post("request", "pushagree", """{"callback":"onAgree"}""")
        // The longer wait gives the failing request time to end before the answer is checked.
        assertEquals("onAgree('N')", AppHost.waitFor(15_000) { script()?.takeIf { it.startsWith("onAgree") } })
    }

    @Test
    fun otpCodeFromTheSmsRetrieverReachesThePage() {
        // Starts listening for the retriever's broadcast; the callback waits until it arrives.
        post("request", "otpcode", """{"callback":"onOtp"}""")
        // Play services sends it, holding the retriever's send permission.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION)
        // The SMS_RETRIEVED broadcast carries status code 0 (success) and the message, and the app
        // answers with the digits 123456 taken from the text.
        app.sendBroadcast(
            Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", Status(0))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", "[KShop] code 123456"),
        )
        idle()
        assertEquals("onOtp('123456')", script())
    }

    @Test
    fun closeEndsTheTutorialButNotTheMainScreen() {
        post("close", "tutorial")
        // Closing the tutorial records that it was shown.
        assertTrue(prefs.getBoolean("pref_is_shown_tutorial", false))
        post("close", "newwindow")
        // Closing a new window from the main screen must leave MainActivity running.
        assertFalse(main.isFinishing)
    }

    @Test
    fun malformedMessagesAreDropped() {
        // Captures the last script, so an answer to any malformed message would show up as a
        // change.
        val before = script()
        // Three failures: text that is not JSON, args as a string instead of an object, and args
        // missing entirely.
        postRaw("{not json")
        postRaw("""{"group":"request","function":"uuid","args":"oops"}""")
        postRaw("""{"group":"open","function":"newwindow"}""")
        assertEquals(before, script())
        // No intent either, so newwindow without args opens nothing.
        assertNull(started())
    }

    @Test
    fun kshopBridgeReachesAnalytics() {
        val bridge = bridge("KshopBridge") as JsBridge
        val analytics = FirebaseAnalytics.getInstance(app)
        // Only qty and price reach the params; the boolean ok is dropped, as the assertion below
        // shows.
        bridge.logEvent("purchase", """{"qty":2,"price":9.5,"ok":true}""")
        val (name, params) = analytics.events.last()
        assertEquals("purchase", name)
        assertEquals(setOf("qty", "price"), params.keySet())
        // Malformed parameters still log the event, with empty params.
        bridge.logEvent("broken", "{oops")
        assertTrue(analytics.events.last().second.isEmpty)

        bridge.setUserProperty("grade", "gold")
        assertEquals("gold", analytics.userProperties["grade"])

        bridge.recordEvent("af_purchase", """{"revenue":1000}""")
        // AppsFlyer gets the values as parsed, so 1000 stays an Int.
        assertEquals("af_purchase" to mapOf<String, Any?>("revenue" to 1000), AppsFlyerLib.getInstance().events.last())
        val count = AppsFlyerLib.getInstance().events.size
        // A null event name is ignored, so the event count does not change.
        bridge.recordEvent(null, "{}")
        assertEquals(count, AppsFlyerLib.getInstance().events.size)

        // custom_event tags the event given in name. Invalid JSON afterwards tags nothing, so
        // cart_add stays last.
        bridge.insider("""{"command":"custom_event","name":"cart_add"}""")
        assertEquals("cart_add", Insider.Instance.events.last())
        bridge.insider("{oops")
        assertEquals("cart_add", Insider.Instance.events.last())
        // The calls the screen's callbacks answer (with nothing, in the first commit) reach them.
        bridge.getGiftPhoneNum(); bridge.getPushInfo(); bridge.setGiftResult("01012345678", "gift")
    }

    @Test
    fun gaHybridLogsScreensAndItems() {
        // The GA hybrid interface, registered under its own name.
        val ga = bridge("kshopgascriptAndroid") as AnalyticsBridge
        val events = FirebaseAnalytics.getInstance(app).events
        // Type P logs screen_view with title as screen_name; event_name does not change the event
        // for this type.
        ga.GAHybrid("""{"type":"P","title":"Home","event_name":"x"}""")
        assertEquals("screen_view", events.last().first)
        assertEquals("Home", events.last().second.getString("screen_name"))

        // Type E with event_name detail logs view_item. The category a/b is split on the slash,
        // and b becomes item_category2.
        ga.GAHybrid("""{"type":"E","event_name":"detail","items":[{"id":"P1","category":"a/b"}]}""")
        assertEquals("view_item", events.last().first)
        @Suppress("DEPRECATION")
        val item = events.last().second.getParcelableArray("items")!![0] as Bundle
        assertEquals("P1", item.getString("item_id"))
        assertEquals("b", item.getString("item_category2"))

        // Without a type nothing is logged.
        val count = events.size
        // A message without a type logs nothing, so the count is unchanged.
        ga.GAHybrid("""{"event_name":"x"}""")
        assertEquals(count, events.size)
    }
}
