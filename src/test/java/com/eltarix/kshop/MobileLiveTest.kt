/*
 * Robolectric tests of the mobile live screens: from opening the live through its prepare screen,
 * to chat, likes, sharing, products, quizzes, alarms, kicks and failures. reset stores a logged-in
 * user with customer id C7, which shows up in every server record checked below. end closes the
 * floating window and the player, which are shared singletons, and restores the server address.
 * Tests go through live(), then reach the current page and its chat fragment. Dialog fragments are
 * found by tag, and the server's live records are read as single lines of action, schedule,
 * customer and parameters.
 */
package com.eltarix.kshop

import E4.PlayerFragment
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.eltarix.kshop.receiver.BroadcastUpdateAlarmReceiver
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.mobilelive.LiveChatInputActivity
import com.eltarix.kshop.ui.mobilelive.MobileLiveActivity
import com.eltarix.kshop.ui.mobilelive.MobileLivePrepareActivity
import com.eltarix.kshop.ui.mobilelive.dialog.LiveQuizDialog
import com.eltarix.kshop.ui.mobilelive.fragment.LiveChatFragment
import com.facebook.share.widget.ShareDialog
import common.ForegroundPlayer
import config.AppConfig
import floating.FloatingWindowManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import server.KShopServer

/** The mobile live screens: opened from the line's page, and each of their jobs against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MobileLiveTest {
    private val server = AppHost.serverUrl()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        KShopServer.reset()
        AppHost.useServer(server)
        // commit writes synchronously, so the login is stored before any screen reads it.
        app.getSharedPreferences("kshop", Context.MODE_PRIVATE).edit().putBoolean("is_login", true).putString("cst_id", "C7").commit()
    }

    @After
    fun end() {
        FloatingWindowManager.instance.finish()
        ForegroundPlayer.instance.finishPlayer()
        // One test points AppConfig at an address nothing answers on, so the server address is
        // restored after every test.
        AppHost.useServer(server)
    }

    /**
     * Runs every task queued on the main looper, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Follows [intent] from the prepare screen to the live screen, and waits for the live's chat. */
    private fun live(intent: Intent = MobileLivePrepareActivity.new(app)): MobileLiveActivity {
        val prepare = Robolectric.buildActivity(MobileLivePrepareActivity::class.java, intent).setup().get()
        // The prepare screen loads the schedule and then starts the live screen. The wait covers
        // that load.
        val next = AppHost.waitFor { shadowOf(prepare).nextStartedActivity }!!
        val live = Robolectric.buildActivity(MobileLiveActivity::class.java, next).setup().get()
        // The first chat pull request shows that the live screen has joined its chat before the
        // test goes on.
        assertNotNull(AppHost.waitFor { KShopServer.requests().firstOrNull { it.startsWith("GET /mobilelive/im/pull") } })
        idle()
        return live
    }

    /**
     * Relies on the pager's page fragments being tagged "f" followed by their item number, so the
     * current item's tag finds the page on screen.
     */
    private fun page(live: MobileLiveActivity) = live.supportFragmentManager.findFragmentByTag("f${live.viewPager.currentItem}") as PlayerFragment

    /**
     * The chat is the page's child fragment inside fl_page. Other panels, such as the product
     * list, replace it in that same container.
     */
    private fun chat(live: MobileLiveActivity) = page(live).childFragmentManager.findFragmentById(R.id.fl_page) as LiveChatFragment

    private fun click(fragment: Fragment, id: Int) = fragment.requireView().findViewById<View>(id).performClick().also { idle() }

    /**
     * A DialogFragment shown from the fragment's child manager under the given tag. The idle lets
     * its views be created before use.
     */
    private fun dialog(fragment: Fragment, tag: String) = AppHost.waitFor {
        fragment.childFragmentManager.findFragmentByTag(tag) as? DialogFragment
    }!!.also { idle() }

    private fun alert(): AlertDialog = AppHost.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!

    /**
     * Waits for the first live record that starts with the action name, and returns the whole
     * line.
     */
    private fun record(prefix: String) = AppHost.waitFor { KShopServer.liveRecords().firstOrNull { it.startsWith(prefix) } }

    /**
     * Collects the text of every TextView under the view, depth first. Views that are neither text
     * nor groups add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun onAirOpensTheLiveAndItsVodAndMinimizesToTheFloatingWindow() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.clear(app)).setup().get()
        // The home's web page asks for the "livek" toolbar menu through the bridge, which starts
        // the prepare screen.
        val web = (home.supportFragmentManager.findFragmentById(R.id.container) as WebViewFragment).getWebView()!!
        (shadowOf(web).getJavascriptInterface("KshopBridge") as WebViewFragment.JsBridge).goToolbarMenu("livek")
        val prepare = AppHost.waitFor { shadowOf(home).nextStartedActivity }!!
        assertEquals(MobileLivePrepareActivity::class.java.name, prepare.component?.className)

        val live = live(prepare)
        // A non-direct open loads the whole list, ML000 and ML001, and shows the live one, ML001.
        assertEquals(listOf("ML000", "ML001"), live.adapter.list.map { it.brdSchdId })
        assertTrue(live.isCurrentLive())
        assertEquals("오늘의 라이브", page(live).requireView().findViewById<TextView>(R.id.tv_title).text)
        // The player streams the current schedule's file from the server.
        assertEquals("$server/vod/ML001.wav", ForegroundPlayer.instance.player?.currentMediaItem?.localConfiguration?.uri.toString())
        // The next page is the VOD, played from its stream.
        live.viewPager.setCurrentItem(live.viewPager.currentItem + 1, false)
        idle()
        assertFalse(live.isCurrentLive())
        assertEquals("$server/vod/ML000.wav", ForegroundPlayer.instance.player?.currentMediaItem?.localConfiguration?.uri.toString())
        live.viewPager.setCurrentItem(live.viewPager.currentItem - 1, false)
        idle()

        // Overlay permission is granted first, so minimizing shows the floating window and closes
        // the screen.
        ShadowSettings.setCanDrawOverlays(true)
        live.findViewById<View>(R.id.ivMinimize).performClick()
        idle()
        assertTrue(FloatingWindowManager.isShowing)
        assertTrue(live.isFinishing)
    }

    @Test
    fun chatAsksForANicknameThenSendsAndShowsTheMessage() {
        val live = live()
        val chat = chat(live)
        // Without a stored nickname, tapping the message field opens the nickname dialog before
        // any input.
        click(chat, R.id.tv_user_msg)
        val nickDialog = dialog(chat, "NickNameDialog")
        nickDialog.requireView().findViewById<EditText>(R.id.et_nickname).setText("사과")
        click(nickDialog, R.id.btn_nickname_confirm)
        // The chosen name goes to the server for the schedule ML001 and customer C7.
        assertEquals("setNickName ML001 C7 nickname=사과", record("setNickName"))

        // The name is also stored locally, so the second tap opens the chat input for a result
        // instead of the dialog.
        assertEquals("사과", AppHost.waitFor { app.getSharedPreferences("kshop", Context.MODE_PRIVATE).getString("chat_nick_name", null) })
        click(chat, R.id.tv_user_msg)
        val request = shadowOf(live).nextStartedActivityForResult
        assertEquals(LiveChatInputActivity::class.java.name, request.intent.component?.className)
        val input = Robolectric.buildActivity(LiveChatInputActivity::class.java, request.intent).setup().get()
        input.findViewById<EditText>(R.id.et_input).setText("안녕하세요")
        input.findViewById<View>(R.id.btn_send).performClick()
        // The input screen's own result code and intent are handed back to the live screen as the
        // system would return them.
        shadowOf(live).receiveResult(request.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)
        idle()
        val list = chat.requireView().findViewById<RecyclerView>(R.id.rv_chat_list)
        assertNotNull(AppHost.waitFor { texts(list).takeIf { "안녕하세요" in it } })
        // The sent message shows in the chat list along with the nickname.
        assertTrue("사과" in texts(list))
    }

    @Test
    fun likeIsCountedByTheServerAndPlaysForTheGroup() {
        val chat = chat(live())
        click(chat, R.id.btn_like)
        // The server counts exactly one like for ML001.
        assertEquals(1, AppHost.waitFor { KShopServer.likeCount("ML001").takeIf { it > 0 } })
        // The server tells the group of the like, and it plays over the chat.
        assertNotNull(AppHost.waitFor { chat.requireView().findViewById<ViewGroup>(R.id.like_anim_container).childCount.takeIf { it > 0 } })
    }

    @Test
    fun facebookShareThenItsCertify() {
        // A nickname is stored before the live opens.
        app.getSharedPreferences("kshop", Context.MODE_PRIVATE).edit().putString("chat_nick_name", "사과").commit()
        val chat = chat(live())
        click(chat, R.id.btn_share)
        click(dialog(chat, "LiveShareDialog"), R.id.btn_facebook)
        // Facebook sharing uses the live's page on the server, keyed by its schedule id.
        assertEquals("$server/mobilelive?brdSchdId=ML001", ShareDialog.shared.last().contentUrl.toString())
        // After the share, a certify button appears, and tapping it records the share with
        // shareType FB.
        assertEquals(View.VISIBLE, chat.requireView().findViewById<View>(R.id.ll_share_certify_container).visibility)
        click(chat, R.id.btn_share_certify)
        assertEquals("shareCertify ML001 C7 shareType=FB", record("shareCertify"))
    }

    @Test
    fun productDetailAndOrderPagesComeFromTheServer() {
        val live = live()
        val page = page(live)
        click(chat(live), R.id.btn_show_product)
        val products = page.childFragmentManager.findFragmentById(R.id.fl_page)!!
        val list = products.requireView().findViewById<RecyclerView>(R.id.rv_product_list)
        // Without a measure and layout, the RecyclerView has no child rows to read.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // a row bound to the next product and back before its labels are laid out shows its own product's
        val labels = texts(list.getChildAt(0).findViewById(R.id.product_discount_view))
        assertTrue(labels.first().startsWith("최대"))
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binds the first row to position 1 and then back to 0 before the idle lets its labels be
        // laid out.
        for (position in listOf(1, 0)) adapter.bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), position)
        idle()
        assertEquals(labels, texts(list.getChildAt(0).findViewById(R.id.product_discount_view)))
        list.getChildAt(0).performClick()
        idle()
        val detail = dialog(page, "ProductDetailDialog")
        // The detail dialog's WebView sits two fragment levels down. Each level must hold exactly
        // one fragment for single() to pass.
        val detailPage = detail.childFragmentManager.fragments.single().childFragmentManager.fragments.single() as WebViewFragment
        assertEquals("$server/mobilelive/mc/product/P100", shadowOf(detailPage.getWebView()).lastLoadedUrl)

        click(detail.childFragmentManager.fragments.single(), R.id.btn_order)
        val order = dialog(page, "orderDialog")
        val orderPage = order.childFragmentManager.findFragmentById(R.id.fl_webView) as WebViewFragment
        // The order page is the same product URL with area=buy followed by more parameters.
        assertTrue(shadowOf(orderPage.getWebView()).lastLoadedUrl.startsWith("$server/mobilelive/mc/product/P100?area=buy&"))
    }

    @Test
    fun quizAnswerIsSentToTheServer() {
        val page = page(live())
        // A custom group message of type QUIZ opens the quiz dialog. The correct answer is index
        // "0".
        KShopServer.postToGroup("G-ML001", null, "custom", """{"type":"QUIZ","quiz":{"quizId":"Q1","quizQuestion":"사과는 무슨 색?",
            "quizAnswerlist":[{"answer":"빨강"},{"answer":"파랑"}],"quizAnswer":"0","quizShowTime":1,"answerShowTime":1,"savingTp":"NP","prizeImgUrl":""}}""")
        val quiz = dialog(page, LiveQuizDialog.TAG)
        // The first answer is index 0, which matches quizAnswer, so the record has quizAnswerYn=Y.
        quiz.requireView().findViewById<ViewGroup>(R.id.llAnswerContainer).getChildAt(0).performClick()
        assertEquals("answerProc ML001 C7 quizId=Q1 quizAnswerYn=Y quizAnswer=0 savingTp=NP", record("answerProc"))
    }

    @Test
    fun anotherBroadcastsStartAlarmAlertsAndReloadsTheList() {
        val clock = TestScheduler()
        // The computation scheduler is replaced by a test clock, so the 90-second delay passes
        // only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val live = live()
            val lists = KShopServer.requests().count { it.startsWith("GET /mobilelive/api/getBroadcastMainList/v2") }
            // The alarm's start goes to its receiver, which relays it in the app; the alert comes 90 s on.
            BroadcastUpdateAlarmReceiver().onReceive(app, Intent("b.action.live.broadcast.mlstart").putExtra("b.extra.live.broadcast.brdSchdId", "ML002"))
            val alert = AppHost.waitFor {
                // Each try of the wait moves the clock another 90 seconds, and a try returns the
                // alert once it shows.
                clock.advanceTimeBy(90, TimeUnit.SECONDS)
                (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
            }!!
            assertTrue(app.getString(R.string.live_start_watch) in texts(alert.window!!.decorView))
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Confirming reloads the broadcast list, which makes the count of list requests grow,
            // and the live screen stays open.
            assertNotNull(AppHost.waitFor { KShopServer.requests().count { it.startsWith("GET /mobilelive/api/getBroadcastMainList/v2") }.takeIf { it > lists } })
            assertFalse(live.isFinishing)
        } finally {
            // Puts back the real schedulers even when the test fails, so later tests don't run on
            // the test clock.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun kickClosesTheScreen() {
        // A direct open of ML001 loads only that schedule.
        val live = live(MobileLivePrepareActivity.new(app, "ML001", isDirect = true))
        assertEquals(1, live.adapter.list.size)
        // a custom message that is no JSON, or empty, is passed over
        KShopServer.postToGroup("G-ML001", null, "custom", "not json")
        KShopServer.postToGroup("G-ML001", null, "custom", "")
        // A system KICK addressed to customer C7 shows an alert, and confirming it finishes the
        // screen.
        KShopServer.postToGroup("G-ML001", "C7", "system", "KICK")
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(live.isFinishing)
    }

    @Test
    fun anOpenLiveShowsTheBroadcastsItIsSentNext() {
        val direct = Robolectric.buildActivity(MobileLivePrepareActivity::class.java, MobileLivePrepareActivity.new(app, "ML001", isDirect = true)).setup().get()
        // The controller is kept so the same live activity can be handed a new intent.
        val controller = Robolectric.buildActivity(MobileLiveActivity::class.java, AppHost.waitFor { shadowOf(direct).nextStartedActivity }!!).setup()
        assertEquals(1, controller.get().adapter.list.size)
        val prepare = Robolectric.buildActivity(MobileLivePrepareActivity::class.java, MobileLivePrepareActivity.new(app)).setup().get()
        // The new intent comes from a non-direct prepare, and the open live reloads its list to
        // both schedules.
        controller.newIntent(AppHost.waitFor { shadowOf(prepare).nextStartedActivity }!!)
        idle()
        assertEquals(listOf("ML000", "ML001"), controller.get().adapter.list.map { it.brdSchdId })
    }

    @Test
    fun noBroadcastAndAFailedRequestAreTold() {
        // No schedule to show directly: the screen goes back at once; an unknown one: after a notice.
        assertTrue(Robolectric.buildActivity(MobileLivePrepareActivity::class.java, MobileLivePrepareActivity.new(app, null, true)).setup().get().isFinishing)
        // An unknown schedule id gets the API error notice. Confirming it finishes the prepare
        // screen without starting the live.
        val prepare = Robolectric.buildActivity(MobileLivePrepareActivity::class.java, MobileLivePrepareActivity.new(app, "ML999", true)).setup().get()
        val notice = alert()
        assertTrue(texts(notice.window!!.decorView).contains(app.getString(R.string.mlive_err_api)))
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(prepare.isFinishing)
        assertNull(shadowOf(prepare).nextStartedActivity)

        // A like that can't reach the server: the live screen tells, then drops the live.
        val live = live()
        // An address nothing answers on in this test, so the like request fails.
        AppConfig.baseUrl = "http://127.0.0.1:1"
        click(chat(live), R.id.btn_like)
        val failed = alert()
        assertTrue(texts(failed.window!!.decorView).contains(app.getString(R.string.V0122)))
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // After the failure notice is confirmed, the current live ML001 is dropped from the list
        // and ML000 is left.
        assertEquals(listOf("ML000"), live.adapter.list.map { it.brdSchdId })
    }
}
