/*
 * Drives the settings screen and the licence screens under Robolectric, reached the way the app
 * reaches them. AppHost.launch starts the app against the local KShopServer, and a native
 * "setting" message posted to MainActivity's AppInterface bridge makes it start SettingActivity.
 * open then builds whatever activity an intent names. Each test clicks views, answers dialogs it
 * finds through ShadowDialog, and checks the requests the server recorded, the "kshop" preferences
 * and the intents the screen starts. Timing the app ties to the clock, such as the long press on
 * the title, is driven by advancing the main looper rather than by sleeping.
 */
package com.eltarix.kshop

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.hybrid.AuthResult
import app.notice.LicenseAdapter
import app.webview.WebInterface
import com.eltarix.kshop.utils.AuthHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.useinsider.insider.Insider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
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
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import server.KShopServer
import java.io.File

/** The settings screen and the licences, opened from the main page as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Every URL the tests expect, such as the logout and login pages, is built from this base.
     */
    private val server = AppHost.serverUrl()
    /**
     * Only settings() sets this. A test that delivers intents to the main page must call
     * settings() first, or Kotlin throws on the lateinit read.
     */
    private lateinit var main: MainActivity
    /**
     * Being a getter, each read fetches the preferences again, after the screen has written to
     * them.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("kshop", Context.MODE_PRIVATE)

    @Before
    fun reset() {
        // Runs before each test, so that checks on the server's requests and on the last
        // screen_view event start from a reset server and an empty event list.
        KShopServer.reset()
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.clear()
    }

    /** Starts the app, then the page's native.setting with the given login; the screen after its push-agreement answer. */
    private fun settings(loginName: String? = "kim", loginType: String = "memberlogin"): SettingActivity {
        main = AppHost.launch(server).last() as MainActivity
        // For the defaults this gives "loginName":"kim","loginType":"memberlogin". A null name
        // leaves the args object empty, as a page sends it when no one is logged in.
        val login = if (loginName == null) "" else """"loginName":"$loginName","loginType":"$loginType""""
        (shadowOf(main.binding.webView).getJavascriptInterface("AppInterface") as WebInterface)
            .postMessage("""{"group":"native","function":"setting","args":{$login}}""")
        // The bridge call makes MainActivity start the settings intent, which open then builds.
        return open(shadowOf(main).nextStartedActivity)
    }

    /**
     * Resolves the class from the intent's component name and runs it through Robolectric's setup,
     * so the activity is created, started and resumed with that intent.
     */
    private fun <T : Activity> open(intent: Intent): T {
        // T is only what the caller asks for; if the class differs, a ClassCastException is thrown
        // at the call site.
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
        // The settings content becomes visible only once the push-agreement answer has arrived, so
        // tests that read its rows wait for that.
        if (activity is SettingActivity) AppHost.waitFor { activity.binding.contentView.takeIf { it.visibility == View.VISIBLE } }
        return activity
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog other than after. Passing the
     * previous dialog lets a test wait for a fresh one, and the !! turns a timeout into a
     * NullPointerException.
     */
    private fun newDialog(after: Any? = null) =
        AppHost.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== after && it.isShowing } }!!

    /** A dialog button's listener runs from the main looper, as on a device. */
    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // Runs the main-looper tasks already due, without moving the clock.
        idle(0)
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due. This is how the
     * long-press tests hold a touch for seconds.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    @Test
    fun settingsFromPageReadPushAgreementFillRowsAndLogScreenView() {
        val s = settings()
        // The screen asks the server for this device's push agreement when it opens. Each recorded
        // request begins with its method and path.
        assertTrue(KShopServer.requests().any { it.startsWith("GET /display/api/app/customer/push/agree?uuid=") })
        assertEquals("Push 알림받기", s.binding.pushRow.title.text)
        assertFalse(s.binding.pushRow.toggle.isChecked)
        // The logout row shows the loginName given in the bridge message.
        assertEquals("kim", s.binding.logoutRow.title.text)
        assertEquals("현재 버전 1.0.0", (s.binding.appVersionRow.value as TextView).text)
        // The intro's latest version is the one running: no update offered.
        assertEquals(View.GONE, s.binding.appVersionRow.action.visibility)
        // Takes the parameters of the most recent screen_view event, the one the settings screen
        // logged.
        val screen = FirebaseAnalytics.getInstance(s).events.last { it.first == "screen_view" }.second
        assertEquals("설정", screen.getString("screen_name"))
    }

    @Test
    fun settingsSlideInFromTheRightAndBackOut() {
        val s = settings()
        // Opening pairs a slide-in from the right with a still exit animation; closing reverses
        // the pair.
        assertEquals(R.anim.slide_in_right, shadowOf(s).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.stay, shadowOf(s).pendingTransitionExitAnimationResourceId)
        // Clicking this toolbar view finishes the screen, which then sets the slide-out
        // transition.
        s.binding.toolbar.e.let { it as View }.performClick()
        assertTrue(s.isFinishing)
        assertEquals(R.anim.stay, shadowOf(s).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.slide_out_right, shadowOf(s).pendingTransitionExitAnimationResourceId)
    }

    @Test
    fun pushSwitchPostsAgreementWhichTheServerKeepsForTheDevice() {
        val s = settings()
        s.binding.pushRow.toggle.performClick()
        // The consent dialog is awaited first; once it shows, the POST and the checked switch can
        // be asserted.
        val consent = newDialog()
        assertTrue(KShopServer.requests().any { it.startsWith("POST /display/api/app/customer/push/agree") && "agreeYn=Y" in it })
        assertTrue(s.binding.pushRow.toggle.isChecked)
        // Insider's current user is opted in as well.
        assertTrue(Insider.Instance.getCurrentUser().pushOptin)
        press(consent, DialogInterface.BUTTON_POSITIVE)

        // A second screen built from the same intent reads the agreement back from the server, so
        // a checked switch there shows the server kept it.
        val again = open<SettingActivity>(s.intent)
        assertTrue(again.binding.pushRow.toggle.isChecked)
    }

    @Test
    fun failedPushRequestTurnsTheSwitchBackAndShowsTheError() {
        val s = settings()
        // The server is switched after the screen has loaded, so only the toggle's request goes to
        // an address the test expects to fail.
        AppHost.useServer("http://127.0.0.1:9")
        s.binding.pushRow.toggle.performClick()
        // Allows up to 15 seconds for the failed connection to surface as the network error
        // dialog.
        val error = AppHost.waitFor(15_000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertEquals(s.getString(R.string.error_network), error!!.findViewById<TextView>(android.R.id.message)!!.text)
        assertFalse(s.binding.pushRow.toggle.isChecked)
    }

    @Test
    fun cacheClearAsksThenEmptiesTheCache() {
        val s = settings()
        // A file placed in the cache directory; its removal shows the cache was emptied.
        val junk = File(s.cacheDir, "junk").apply { writeText("x") }
        s.binding.cacheRow.action.performClick()
        press(newDialog(), DialogInterface.BUTTON_POSITIVE)
        // Polled, since the test does not assume the deletion has finished when press returns.
        assertNotNull(AppHost.waitFor { true.takeIf { !junk.exists() } })
    }

    @Test
    fun newerVersionOffersTheUpdateInTheStore() {
        // A latest version of 99.0.0, against the running 1.0.0, makes the version row offer an
        // update.
        KShopServer.setLatestVersion("99.0.0")
        KShopServer.setUpdateType(0)
        val s = settings()
        assertEquals("업데이트", s.binding.appVersionRow.action.text)
        s.binding.appVersionRow.action.performClick()
        val store = shadowOf(s).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The update opens the store's details page for the app's package.
        assertEquals("market://details?id=com.eltarix.kshop", store.dataString)
    }

    @Test
    fun autoLoginAndBiometricSwitchesKeepTheirSettings() {
        val s = settings(loginType = "memberlogin")
        s.binding.autoLoginRow.toggle.performClick()
        // One click stores auto-login as on.
        assertTrue(prefs.getBoolean("is_auto_login", false))

        val bio = s.binding.loginTypeRow.toggle
        bio.performClick()
        // The biometric prompt answers: the user is recognised.
        (s.authHelperLazy.value as AuthHelper).authListener!!.invoke(true, AuthResult.SUCCESS)
        assertTrue(prefs.getBoolean("use_bio_auth", false))
        // Turning biometrics off needs no prompt answer: the preference reads false straight after
        // the click.
        bio.performClick()
        assertFalse(prefs.getBoolean("use_bio_auth", true))
    }

    @Test
    fun logoutAsksThenMainOpensTheLogoutPage() {
        val s = settings()
        s.binding.logoutRow.action.performClick()
        press(newDialog(), DialogInterface.BUTTON_POSITIVE)
        // Logging out starts an activity that carries the logout URL in extra_link, and it
        // finishes the settings screen.
        val link = shadowOf(s).nextStartedActivity
        assertEquals("$server/custord/web/logout", link.getStringExtra("extra_link"))
        assertTrue(s.isFinishing)

        // The intent is delivered to the running main page as the system would deliver it. After
        // 300 ms of looper time, the page has loaded the link.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, link)
        idle(300)
        assertEquals("$server/custord/web/logout", shadowOf(main.binding.webView).lastLoadedUrl)
    }

    @Test
    fun withoutLoginTheStaleLoginIsClearedAndLoginOpensTheLoginPage() {
        // Login flags left over from an earlier session.
        prefs.edit().putBoolean("is_login", true).putBoolean("is_auto_login", true).commit()
        val s = settings(loginName = null)
        // Opened with no login, the screen clears both flags and shows its login group instead.
        assertFalse(prefs.getBoolean("is_login", true))
        assertFalse(prefs.getBoolean("is_auto_login", true))
        assertEquals(View.VISIBLE, s.binding.loginGroupView.visibility)
        s.binding.infoButton.performClick()
        // The info button leads to the login page and closes the settings.
        assertEquals("$server/custord/loginPage", shadowOf(s).nextStartedActivity.getStringExtra("extra_link"))
        assertTrue(s.isFinishing)
    }

    /**
     * Sends one touch event of the given action at the origin of this toolbar view. A down with no
     * up is a press still held.
     */
    private fun press(s: SettingActivity, action: Int) =
        (s.binding.toolbar.v as View).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

    @Test
    fun longPressedTitlePicksTheServerThenEndsTheApp() {
        val s = settings()
        press(s, MotionEvent.ACTION_DOWN)
        // Five seconds of looper time with the touch held bring up the server picker.
        idle(5_000)
        val picker = newDialog()
        picker.listView.performItemClick(null, 2, 2)
        press(picker, DialogInterface.BUTTON_POSITIVE)
        assertEquals("http://localhost:8080", prefs.getString("pref_server", null))
        // After the choice, the screen announces that the app will end; a second later the screen
        // finishes and the process is killed.
        assertEquals("앱을 종료합니다.", ShadowToast.getTextOfLatestToast())

        // Robolectric's killProcess only records the pid; it does not end this JVM.
        idle(1_000)
        assertTrue(s.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun serverPickerNeedsALongPressAndOpensAgainAfterCancel() {
        val s = settings()
        press(s, MotionEvent.ACTION_DOWN)
        // Released after one second, the hold is too short: five more seconds pass and no picker
        // appears.
        idle(1_000)
        press(s, MotionEvent.ACTION_UP)
        idle(5_000)
        // assertSame with null checks that no AlertDialog is showing.
        assertSame(null, (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing })

        press(s, MotionEvent.ACTION_DOWN)
        idle(5_000)
        val first = newDialog()
        press(s, MotionEvent.ACTION_UP)
        // Cancelling closes the picker.
        press(first, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(first.isShowing)

        press(s, MotionEvent.ACTION_DOWN)
        idle(5_000)
        // A later long press builds a new dialog rather than showing the cancelled one again. The
        // stored server is still the test server's URL.
        assertNotSame(first, newDialog(after = first))
        assertEquals(server, prefs.getString("pref_server", null))
    }

    @Test
    fun licenceRowOpensTheListWhoseRowOpensTheLicenceText() {
        val s = settings()
        s.binding.licenseRow.action.performClick()
        // The licence row starts the list screen, which is built here from that intent.
        val list = open<LicenseActivity>(shadowOf(s).nextStartedActivity)
        val rows = list.binding.i as RecyclerView
        // Row 0 is the AndroidX AppCompat entry. Its click starts the detail screen with the
        // licence's name in the "name" extra.
        AppHost.waitFor { rows.findViewHolderForAdapterPosition(0) }!!.itemView.performClick()
        val detailIntent = shadowOf(list).nextStartedActivity
        assertEquals("AndroidX AppCompat", detailIntent.getStringExtra("name"))
        val detail = open<LicenseDetailActivity>(detailIntent)
        // The detail text holds the Apache License.
        assertTrue((detail.binding.i as TextView).text.contains("Apache License"))
    }

    @Test
    fun aLicenceWithoutAReadableFileShowsAnEmptyText() {
        val app = RuntimeEnvironment.getApplication()
        // Opened straight from an intent, without the settings screen.
        val list = open<LicenseActivity>(Intent(app, LicenseActivity::class.java))
        val rows = list.binding.i as RecyclerView
        // Glide's link is neither Apache's nor Android's: its row names no licence file.
        val glide = (rows.adapter as LicenseAdapter).items!!.indexOfFirst { it.name == "Glide" }
        // Scrolled first, so the row's view holder is bound and can be clicked.
        rows.scrollToPosition(glide)
        AppHost.waitFor { rows.findViewHolderForAdapterPosition(glide) }!!.itemView.performClick()
        val detail = open<LicenseDetailActivity>(shadowOf(list).nextStartedActivity)
        assertEquals("Glide", (detail.binding.v as androidx.biometric.e).let { (it.v as TextView).text.toString() })
        // The detail screen still shows the name, but with no licence file its text stays empty.
        assertEquals("", (detail.binding.i as TextView).text.toString())
    }
}
