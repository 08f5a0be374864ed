/*
 * Robolectric tests of the dialogs MainActivity shows: the push-consent sheet and its permission
 * flow, the close popup on double back, the push list opened from the web page, and
 * ChatPlusActivity started by an outside caller. Each test launches MainActivity through AppHost,
 * runs the main looper with idle, and waits for dialogs with latest. Permission requests are
 * answered with answerPermission, which feeds a result back as the system would. The server's
 * recorded requests show what the screens sent, such as push agreements filtered by their agreeYn
 * value.
 */
package com.eltarix.kshop

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.ui.handlers.MainActionHandler
import app.webview.JsBridge
import app.webview.WebInterface
import com.google.firebase.messaging.RemoteMessage
import com.useinsider.insider.Insider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.KShopServer
import java.util.concurrent.TimeUnit

/** MainActivity's dialogs, the push list it opens, and ChatPlus for an outside caller. */
@RunWith(RobolectricTestRunner::class)
class MainDialogsTest {
    private val server = AppHost.serverUrl()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Only the server's records are cleared here. main() passes the server address to
     * AppHost.launch, and the ChatPlus test sets it itself.
     */
    @Before
    fun reset() = KShopServer.reset()

    /**
     * AppHost.launch returns the activities it went through. The last one must be MainActivity, or
     * the cast fails.
     */
    private fun main() = AppHost.launch(server).last() as MainActivity

    /**
     * Moves the main looper's clock forward by ms and runs whatever becomes due. With 0, only
     * tasks already due are run.
     */
    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Waits for the newest dialog that is showing and is of the given type. Passing the dialog
     * that is showing now as after makes this wait for a different one, such as a second popup of
     * the same class.
     */
    private fun <T : Dialog> latest(type: Class<T>, after: Dialog? = null): T =
        AppHost.waitFor { ShadowDialog.getLatestDialog()?.takeIf { type.isInstance(it) && it !== after && it.isShowing } }
            .let { type.cast(it)!! }

    /** Answers [main]'s latest permission request through the system's result, as the user would. */
    private fun answerPermission(main: MainActivity, granted: Boolean) {
        // Takes started-for-result intents one by one until the permission request turns up.
        // first() throws if the sequence ends without one.
        val request = generateSequence { shadowOf(main).nextStartedActivityForResult }
            .first { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
        val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // A granted answer is also recorded in the shadow app, so later permission checks agree
        // with the result delivered below.
        if (granted) shadowOf(app).grantPermissions(*names)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result })
        // Delivers the answer to MainActivity as if it came back from the system's permission
        // screen. idle then runs its callbacks.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, answer)
        idle()
    }

    /**
     * Matches on the request's path and on the agreeYn value anywhere in the recorded request
     * text.
     */
    private fun pushAgreePosts(yn: String) =
        KShopServer.requests().filter { it.startsWith("POST /display/api/app/customer/push/agree") && "agreeYn=$yn" in it }

    @Test
    fun recommendedPushSheetAgreePostsTheAgreement() {
        // Notifications are allowed up front, so agreeing goes straight to the server without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = main()
        // The handler is used with the value 4 as it stands. It brings up the push sheet.
        MainActionHandler(main, 4).invoke()
        val sheet = latest(Dialog::class.java)
        sheet.findViewById<TextView>(R.id.btn_agree).performClick()
        val consent = latest(AlertDialog::class.java)
        // Agreeing closes the sheet, posts one agreement with Y, opts the user in on Insider, and
        // shows a confirmation whose message contains the quoted word.
        assertFalse(sheet.isShowing)
        assertEquals(1, pushAgreePosts("Y").size)
        assertTrue(Insider.Instance.getCurrentUser().pushOptin)
        assertTrue(consent.findViewById<TextView>(android.R.id.message)!!.text.contains("동의"))

        // Recommended once only.
        MainActionHandler(main, 4).invoke()
        idle()
        // A second call shows no new dialog, because the latest one is still the confirmation.
        assertTrue(ShadowDialog.getLatestDialog() === consent)
    }

    @Test
    fun pushSheetClosedCountsAsRefusal() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = main()
        MainActionHandler(main, 4).invoke()
        latest(Dialog::class.java).findViewById<android.view.View>(R.id.btn_close).performClick()
        latest(AlertDialog::class.java)
        // Closing the sheet posts the refusal exactly once, with agreeYn N.
        assertEquals(1, pushAgreePosts("N").size)
        assertFalse(Insider.Instance.getCurrentUser().pushOptin)
    }

    @Test
    fun deniedNotificationsLeadToTheSystemSettingsInsteadOfAnAgreement() {
        val main = main()
        // With notifications off, the handler asks for the permission first. Refusing it still
        // leaves the sheet up.
        shadowOf(main.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        MainActionHandler(main, 4).invoke()
        answerPermission(main, granted = false)
        // The sheet still offers the agreement; agreeing asks for the permission again.
        latest(Dialog::class.java).findViewById<TextView>(R.id.btn_agree).performClick()
        idle()
        // Agreeing asks for POST_NOTIFICATIONS again rather than posting anything.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        answerPermission(main, granted = false)
        // After the second refusal, a dialog offers the system settings, and its positive button
        // opens the app's notification settings.
        val settings = latest(AlertDialog::class.java)
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.action }.toList()
        assertTrue("android.settings.APP_NOTIFICATION_SETTINGS" in started)
        // No agreement is posted while the permission stays refused.
        assertTrue(pushAgreePosts("Y").isEmpty())
    }

    @Test
    fun doubleBackShowsTheIntroClosePopupWhoseButtonsLandOrClose() {
        // The close popup is set up with an image and a link, both given as server-relative paths.
        KShopServer.setClosePopup("/popup.png", "/event/close")
        val main = main()
        // Two back presses in a row bring the popup up. The idle lets it show.
        fun doubleBack() = repeat(2) { main.onBackPressedDispatcher.onBackPressed() }.also { idle() }

        doubleBack()
        val popup = latest(AlertDialog::class.java)
        popup.findViewById<TextView>(R.id.btn_benefit)!!.performClick()
        // The benefit button opens the popup's link on the server's address and leaves the main
        // screen running.
        assertEquals("$server/event/close", shadowOf(main).nextStartedActivity.getStringExtra("extra_link"))
        assertFalse(main.isFinishing)

        doubleBack()
        // A second double back shows a new popup, told apart from the first by after. Its close
        // button finishes the main screen.
        latest(AlertDialog::class.java, after = popup).findViewById<TextView>(R.id.btn_close)!!.performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun alarmOpensThePushListWhoseTappedPushLandsInMain() {
        val push = Bundle().apply {
            putString("source", "Insider")
            putString("title", "Weekend sale")
            putString("message", "Half price")
            putString("ins_dl_url_scheme", "kshop://open?url=/event/1")
        }
        Robolectric.setupService(InsiderFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(push))
        val main = main()
        (shadowOf(main.binding.webView).getJavascriptInterface("AppInterface") as WebInterface)
            .postMessage("""{"group":"native","function":"alarm","args":{}}""")
        val request = shadowOf(main).nextStartedActivityForResult
        val list = Robolectric.buildActivity(PushListActivity::class.java, request.intent).setup().get()

        // The list and its title view are found by raw resource ids, used as they stand.
        val rows = list.dialog.findViewById<RecyclerView>(2131427783)!!
        val row = AppHost.waitFor { rows.findViewHolderForAdapterPosition(0) }!!.itemView
        assertEquals("Weekend sale", row.findViewById<TextView>(2131428085).text)
        row.performClick()
        idle()
        assertTrue(list.isFinishing)
        // Tapping a push ends the list with RESULT_OK and the push's url joined to the server
        // address as extra_link.
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        val result = shadowOf(list).resultIntent
        assertEquals("$server/event/1", result.getStringExtra("extra_link"))

        // The list's result goes back to MainActivity, which loads the link in its WebView.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        assertEquals("$server/event/1", shadowOf(main.binding.webView).lastLoadedUrl)
    }

    @Test
    fun chatPlusLoadsTheCarrierPageAndReturnsTheGiftText() {
        AppHost.useServer(server)
        // The SIM operator code is set before ChatPlusActivity starts, so the page URL it builds
        // is the one expected below.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("45002")
        val intent = Intent(app, ChatPlusActivity::class.java).putExtra("EXTRA_KEY_PHONE_NUMBER", "01012345678")
        val chat = Robolectric.buildActivity(ChatPlusActivity::class.java, intent).setup().get()
        val web = shadowOf(chat.webView!!)
        assertEquals("$server/chattingplus?utm_campaign=chattingplus&utm_source=kt&utm_medium=owned&with_code=100038", web.lastLoadedUrl)

        val bridge = web.getJavascriptInterface("KshopBridge") as JsBridge
        bridge.getGiftPhoneNum()
        idle()
        // The bridge hands the phone number from the starting intent to the page by evaluating a
        // JavaScript call.
        assertEquals("appSchemExe.getGiftPhoneNum('01012345678');", web.lastEvaluatedJavascript)
        bridge.setGiftResult("01012345678", "Happy birthday")
        // The clock is advanced three seconds so the finish that follows setGiftResult can run.
        // The gift text comes back as EXTRA_PLUGIN_TEXT with RESULT_OK.
        idle(3_000)
        assertTrue(chat.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(chat).resultCode)
        assertEquals("Happy birthday", shadowOf(chat).resultIntent.getStringExtra("EXTRA_PLUGIN_TEXT"))
    }
}
