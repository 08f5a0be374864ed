/*
 * Robolectric tests for more of the app's screens: the overlay sheet, the payment page's bridges,
 * the video and programme players, the server picker, the licence list and the promotion dialog.
 * Each screen is built from its own intent factory. Before each test, HomeActivity.isStart is set
 * true so the screens act as if a home exists, and it is cleared again afterwards. The tests that
 * clear it check that the screen restarts the app's intro instead. The helpers resolve the
 * activity class from the intent's component, run setup and idle, then read the WebViewFragment in
 * R.id.content and its last loaded URL.
 */
package com.eltarix.kshop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.eltarix.kshop.model.network.IntroResponse
import com.eltarix.kshop.ui.component.VideoControllerView
import com.eltarix.kshop.ui.component.WebCommandSupport
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.detail.OverlayActivity
import com.eltarix.kshop.ui.detail.PaymentActivity
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.intro.SelectActivity
import com.eltarix.kshop.ui.popup.PromotionDialog
import com.eltarix.kshop.ui.setting.OpenSourceActivity
import com.eltarix.kshop.ui.video.KPlayActivity
import com.eltarix.kshop.ui.video.VideoPlayActivity
import config.AppConfig
import kakaoshare.KakaoLinkService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import player.KPlayFragment
import server.KShopServer
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** The earlier line's other screens, each opened by its own intent factory, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    private val server = AppHost.serverUrl()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A plain activity used as the context for the intent factories. It is lazy, so it is built
     * inside the running test.
     */
    private val starter by lazy { Robolectric.buildActivity(Activity::class.java).get() }

    @Before
    fun reset() {
        KShopServer.reset()
        AppHost.useServer(server)
        // Set before every test; without it the screens below would restart the intro when they
        // open.
        HomeActivity.isStart = true
    }

    @After
    fun restore() {
        HomeActivity.isStart = false
        // Puts the host back after a test. The server picker test changes the base address through
        // its own setting.
        AppHost.useServer(server)
    }

    /**
     * The intent must name a component, and the cast to T is unchecked. A wrong T fails only where
     * the result is used.
     */
    private fun <T : Activity> open(intent: Intent): T =
        (Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get())
            .also { idle() }

    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Throws if R.id.content holds no WebViewFragment.
     */
    private fun page(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.content) as WebViewFragment

    private fun loaded(activity: FragmentActivity) = shadowOf(page(activity).getWebView()).lastLoadedUrl

    /**
     * The class name of the screen that should start when a screen finds no home.
     */
    private val INTRO = "com.eltarix.kshop.Intro"

    /**
     * Pops the next started intent and gives its class name, or null if nothing was started.
     */
    private fun restarted(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun overlayLoadsItsPageInASheetAndTakesThePagesNextPage() {
        val overlay = open<OverlayActivity>(OverlayActivity.newClear(starter, "이벤트", "$server/event", 0.5f))
        assertEquals("$server/event", loaded(overlay))
        assertEquals("이벤트", overlay.findViewById<TextView>(R.id.titleLabel).text)
        // Integer division: (display height − status bar height) / 2. For example, (800 − 24) / 2
        // is 388.
        val sheet = (overlay.resources.displayMetrics.heightPixels - util.CookieHelper.getStatusBarHeight(overlay)) / 2
        assertEquals(sheet, overlay.findViewById<View>(R.id.body).layoutParams.height)
        (overlay as WebCommandSupport).loadUrl("공지", "$server/notice", false)
        assertEquals("$server/notice", loaded(overlay))
        assertEquals("공지", overlay.findViewById<TextView>(R.id.titleLabel).text)
        // opened again on top of itself, it loads the new page and title
        val again = Robolectric.buildActivity(OverlayActivity::class.java, OverlayActivity.create(starter, "이벤트", "$server/event")).setup()
        // Delivers a new intent to the live activity, which should reload with the new page and
        // title.
        again.newIntent(OverlayActivity.singleClear(starter, "혜택", "$server/benefit"))
        idle()
        assertEquals("$server/benefit", loaded(again.get()))
        assertEquals("혜택", again.get().findViewById<TextView>(R.id.titleLabel).text)
        overlay.findViewById<View>(R.id.backButton).performClick()
        assertTrue(overlay.isFinishing)
        // Without a home screen, the app starts again from its intro.
        HomeActivity.isStart = false
        assertEquals(INTRO, restarted(open<OverlayActivity>(OverlayActivity.create(starter, "-", "$server/event"))))
    }

    @Test
    fun paymentPageGetsTheCardAppBridgesAndTheirAnswers() {
        val pay = open<PaymentActivity>(PaymentActivity.clearTop(starter, "$server/pay", "결제"))
        assertEquals("$server/pay", loaded(pay))
        val web = shadowOf(page(pay).getWebView())
        // the pay app's return is confirmed to the page once
        val confirm = web.getJavascriptInterface("KCPPayPinRet")
        // Marks the pay app as returned. The confirm bridge reports it once, then reports false.
        KShopApplication.instance.isPayReturned = true
        // The first read is "true" and the second is "false", so reading the flag clears it.
        assertEquals("true", ReflectionHelpers.callInstanceMethod<String>(confirm, "getConfirm"))
        assertEquals("false", ReflectionHelpers.callInstanceMethod<String>(confirm, "getConfirm"))
        // no ISP app: its store page
        ReflectionHelpers.callInstanceMethod<Unit>(web.getJavascriptInterface("KCPPayApp"), "launchMISP",
            ReflectionHelpers.ClassParameter.from(String::class.java, "ispmobile://pay"))
        idle()
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", shadowOf(pay).nextStartedActivity.dataString)
        // no PayPin app: asked, then its store page, or a cancel notice
        (web.getJavascriptInterface("KCPPayPinInfo") as PaymentActivity.PinInfoBridge).getPaypinInfo("paypin://pay")
        idle()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Only the start is checked, since the store link may carry more query text after the id.
        assertTrue(shadowOf(pay).nextStartedActivity.dataString!!.startsWith("market://details?id=com.skp.android.paypin"))
        // with it, the page's link opens in the PayPin app
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.skp.android.paypin" })
        (web.getJavascriptInterface("KCPPayPinInfo") as PaymentActivity.PinInfoBridge).getPaypinInfo("paypin://pay")
        idle()
        shadowOf(pay).nextStartedActivity.let { assertEquals("paypin://pay", it.dataString); assertEquals("com.skp.android.paypin", it.`package`) }
    }

    /**
     * The last argument, 5000, is the start position in ms. endTime and type choose between
     * on-demand play and a live end time.
     */
    private fun player(type: String, endTime: String): VideoPlayActivity = open(
        VideoPlayActivity.new(app, "쇼", "$server/vod/v1.wav", "$server/display/goods/1", "$server/img/t.png", endTime, type, 5000)
    )

    @Test
    fun playerPlaysTheStreamFromItsPositionAtItsSpeedAndShares() {
        val player = player("vod", "0")
        val view = player.findViewById<VideoView>(R.id.video_view)
        val video = shadowOf(view)
        assertEquals("$server/vod/v1.wav", video.videoURIString)
        var speed = 0f
        // A MediaPlayer subclass catches the speed that the player asks for when it is prepared
        // and when the speed buttons are pressed.
        video.onPreparedListener.onPrepared(object : MediaPlayer() {
            override fun setPlaybackParams(params: PlaybackParams) {
                speed = params.speed
            }
        })
        // Prepared, the player seeks to the given start position of 5000 ms.
        assertEquals(5000, view.currentPosition)
        assertTrue(player.isPlaying())
        player.findViewById<View>(R.id.speed2).performClick()
        assertEquals(2f, speed)
        // Once playing, the controller shows, and hides after 3 s.
        val controller = ReflectionHelpers.getField<VideoControllerView>(player, "mediaController")
        assertNotNull(AppHost.waitFor { controller.isShowing().takeIf { it } })
        // 3500 ms passes the controller's 3 s timeout, so it hides.
        idle(3500)
        assertFalse(controller.isShowing())
        // A key shows it again for 3 s: it pauses, and fades out.
        controller.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        assertTrue(controller.isShowing() && !player.isPlaying())
        idle(3000)
        assertFalse(controller.isShowing())
        // share to KakaoTalk: the detail page goes out and the player closes
        controller.show()
        player.findViewById<View>(R.id.share_tv).performClick()
        player.findViewById<View>(R.id.share_twitter).performClick()
        // The shared message's web link is the detail page. The player finishes after sending.
        assertEquals("$server/display/goods/1", KakaoLinkService.instance.value.sent.last().content.link.webUrl)
        assertTrue(player.isFinishing)
    }

    @Test
    fun liveEndsAtItsEndTimeAndAPlayerWithoutHomeRestartsTheApp() {
        val seoul = GregorianCalendar(TimeZone.getTimeZone("Asia/Seoul"))
        // "00:00" has passed at any time but the first minute of the day
        if (seoul[Calendar.HOUR_OF_DAY] == 0 && seoul[Calendar.MINUTE] == 0) Thread.sleep(61_000)
        val live = player("live", "00:00")
        shadowOf(live.findViewById<VideoView>(R.id.video_view)).onPreparedListener.onPrepared(MediaPlayer())
        // The live end check runs after preparation; the test polls until the player finishes.
        assertNotNull(AppHost.waitFor { live.isFinishing.takeIf { it } })
        HomeActivity.isStart = false
        val alone = Robolectric.buildActivity(VideoPlayActivity::class.java,
            VideoPlayActivity.new(app, "쇼", "$server/vod/v1.wav", "", "", "", "vod", 0)).setup()
        assertEquals(INTRO, restarted(alone.get()))
        // Tears the lone player down so that it leaves nothing running for later tests.
        alone.pause().stop().destroy()
    }

    @Test
    fun ottPlaysTheProgrammeFromWhereTheCustomerStopped() {
        fun programme() = Robolectric.buildActivity(KPlayActivity::class.java, KPlayActivity.new(app, "S100", "c1")).setup()
        fun video(ott: ActivityController<KPlayActivity>): VideoView {
            // The player fragment is found by its class name tag, and its view is the VideoView
            // itself.
            val fragment = ott.get().supportFragmentManager.findFragmentByTag(KPlayFragment::class.java.name)!!
            // The video URI is set after the programme data arrives, so the test waits for it.
            return (fragment.view as VideoView).also { video -> AppHost.waitFor { shadowOf(video).videoURIString } }
        }
        val first = programme()
        val video = video(first)
        assertEquals("$server/vod/S100.wav", shadowOf(video).videoURIString)
        assertTrue(video.isPlaying)
        video.seekTo(7000)
        first.pause()
        // Pausing saves the position to the server in whole seconds: 7000 ms is stored as 7.
        assertNotNull(AppHost.waitFor { KShopServer.ottSavedTime("c1", "S100").takeIf { it == 7 } })
        val again = programme()
        // A new screen for the same programme and customer resumes at the saved 7 s, that is 7000
        // ms.
        assertEquals(7000, video(again).currentPosition)
        again.get().onBackPressed()
        assertTrue(again.get().isFinishing)
        // turned, the screen keeps its one player
        val turned = programme().recreate()
        turned.get().supportFragmentManager.executePendingTransactions()
        assertEquals(1, turned.get().supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun serverPickerStoresTheChosenServerAndStartsTheIntro() {
        // Marks the first local push setup as done, so the picker does not start it.
        com.eltarix.kshop.core.AppPreferences.instance.isLocalPushFirstSet = true
        val picker = open<SelectActivity>(Intent(app, SelectActivity::class.java))
        val buttons = picker.findViewById<LinearLayout>(R.id.container)
        // One button per entry in the servers array.
        assertEquals(app.resources.getStringArray(R.array.servers).size, buttons.childCount)
        (buttons.getChildAt(2) as Button).performClick()
        // The chosen address is saved under pref_server and applied to AppConfig at once.
        assertEquals("http://localhost:8080", app.getSharedPreferences("kshop", Context.MODE_PRIVATE).getString("pref_server", null))
        assertEquals("http://localhost:8080", AppConfig.baseUrl)
        assertEquals(IntroActivity::class.java.name, restarted(picker))
        assertTrue(picker.isFinishing)
        // Picking a server sends no request to the test server.
        assertTrue(KShopServer.requests().isEmpty())
    }

    @Test
    fun licenceRowOpensItsText() {
        val list = open<OpenSourceActivity>(Intent(app, OpenSourceActivity::class.java))
        // The fifth licence row opens the detail screen for the Glide licence.
        list.findViewById<View>(R.id.license4).performClick()
        val detail = open<Activity>(shadowOf(list).nextStartedActivity)
        assertEquals("Glide License", detail.findViewById<TextView>(R.id.name).text)
        // The content is the licence text, three blank-line breaks, then the library's
        // description.
        assertEquals(app.getString(R.string.apache) + "\n\n\n" + app.getString(R.string.glide_desc), detail.findViewById<TextView>(R.id.content).text)
    }

    @Test
    fun promotionWithAnUnreadablePolicyOffersOneDayAndReportsTheStop() {
        var stopped: Boolean? = null
        // "week" is not a number of days. The dialog then falls back to its first stop text.
        val popup = IntroResponse.Data.Popup().apply { imgUrl = "$server/img/p.png"; popNotExpoDurDdCunt = "week" }
        val dialog = PromotionDialog(starter, false, arrayOf(popup), object : PromotionDialog.PromotionInterface {
            override fun start() {}
            override fun cancel() {}
            override fun moveList(link: String) {}
            override fun close(check: Boolean) {
                stopped = check
            }
        })
        dialog.show()
        assertEquals(app.getString(R.string.promotion_dialog_stop_text_1),
            dialog.findViewById<TextView>(R.id.blackbox_gallery_promotion_dialog_stop_text).text)
        // Tapping the stop area closes the dialog with check = true.
        dialog.findViewById<View>(R.id.blackbox_gallery_list_dialog_stop_container).performClick()
        assertEquals(true, stopped)
    }
}
