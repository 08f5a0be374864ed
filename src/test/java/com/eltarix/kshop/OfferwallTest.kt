/*
 * Robolectric tests that drive the offerwall end to end: each test launches the app against
 * KShopServer and opens the offerwall through the main page's JavaScript bridge. Each test then
 * works the list, detail, browser, history and help screens, and checks both the views and the
 * requests KShopServer recorded. The helpers share the lateinit main and wall activities, which
 * are set in start and open, so open must run before any list helper. Row helpers scroll the
 * RecyclerView and advance the main looper, so time-based behaviour, such as countdowns and
 * polling, only moves when a test idles.
 */
package com.eltarix.kshop

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.camp.ui.ItemViewHolder
import app.campaign.CampaignPresenter
import app.offerwall.OfferwallFragment
import app.privacy.PrivacyPopup
import app.webview.WebInterface
import com.google.android.material.tabs.TabLayout
import com.mitetix.nstation.ui.activity.BenefitsReceivedActivity
import com.mitetix.nstation.ui.activity.DetailActivity
import com.mitetix.nstation.ui.activity.InAppBrowserActivity
import com.mitetix.nstation.ui.activity.NStationActivity
import com.mitetix.nstation.ui.activity.RequestActivity
import com.mitetix.nstation.ui.activity.WebViewActivity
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
import org.robolectric.shadows.ShadowToast
import server.KShopServer
import ui.listeners.NStationBridge
import java.time.Duration
import java.time.LocalDate

/** The offerwall, opened from the main page's bridge as the page opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class OfferwallTest {
    /**
     * Base URL that AppHost hands to the app at launch, and the prefix the CDN page assertions
     * expect.
     */
    private val server = AppHost.serverUrl()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access reads the SDK's preferences afresh; tests use it to override
     * settings before or after the offerwall opens.
     */
    private val prefs get() = app.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)
    private lateinit var main: MainActivity
    private lateinit var wall: NStationActivity
    /**
     * single() throws unless the offerwall activity holds exactly one fragment, so a stray second
     * fragment fails the test here.
     */
    private val fragment get() = wall.supportFragmentManager.fragments.single() as OfferwallFragment
    private val list get() = wall.findViewById<RecyclerView>(R.id.productList)

    @Before
    fun start() {
        // Clears KShopServer's recorded requests and state, so assertions like
        // requests("/req").single() count only this test's calls.
        KShopServer.reset()
        // A new process: no join of an earlier test is in progress.
        CampaignPresenter.instance = null
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // The last activity AppHost launches is taken as MainActivity; the cast fails loudly if
        // the launch ends elsewhere.
        main = AppHost.launch(server).last() as MainActivity
    }

    /** Rows' images and impressions still on their way land here, not in the next test's start. */
    @After
    fun settle() {
        // The condition never yields a value, so the call just spends its one-second timeout.
        AppHost.waitFor(1_000) { null }
    }

    /**
     * Moves the main looper's clock forward by ms and runs what falls due; with 0 it only runs
     * tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Opens the offerwall from the page (native.offerwall), [settings] over the bridge's, agrees to its privacy popup (asked once) and waits for the list. */
    private fun open(settings: SharedPreferences.Editor.() -> Unit = {}): NStationActivity {
        // The same interface object the page's script calls, so posting to it follows the page's
        // own path into the offerwall.
        val bridge = shadowOf(main.binding.webView).getJavascriptInterface("AppInterface") as WebInterface
        bridge.postMessage("""{"group":"native","function":"offerwall","args":{"encCstId":"E1"}}""")
        // Written after the bridge message and before the activity is built, so these values
        // override what the message stored.
        prefs.edit().apply(settings).commit()
        // The intent the bridge started is the one the offerwall activity is built from, which
        // carries the customer id E1.
        wall = Robolectric.buildActivity(NStationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        (ShadowDialog.getLatestDialog() as? PrivacyPopup)?.let { find<Button>(it.window!!.decorView) { true }!!.performClick() }
        // takeIf turns the condition into a value: it is null while the loading dialog is missing
        // or still showing, and the dialog once it has closed.
        AppHost.waitFor { fragment.loadingDialog?.takeIf { !it.isShowing } }
        // Gives the list a short layout pass after the spinner closes, before rows are read.
        idle(100)
        return wall
    }

    /**
     * Pre-order walk of the tree that yields only views whose isShown is true; hidden subtrees
     * still get walked, but their children fail isShown too.
     */
    private fun views(root: View): Sequence<View> = sequenceOf(root).filter { it.isShown } +
        ((root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /**
     * Returns the first shown match in pre-order, so a parent that matches is found before its
     * children.
     */
    private inline fun <reified T : View> find(root: View, crossinline match: (T) -> Boolean): T? =
        views(root).filterIsInstance<T>().firstOrNull { match(it) }

    /**
     * Exact whole-text match; a TextView holding extra text around the wanted words is not found.
     */
    private fun text(root: View, text: String) = find<TextView>(root) { it.text.toString() == text }

    /** The rows' titles, scrolling through the whole list. */
    private fun titles(): List<String> = (1 until list.adapter!!.itemCount).mapNotNull { row(it)?.titleText?.text?.toString() }

    /**
     * Scrolls first and idles 50 ms so the RecyclerView lays out and binds the row; otherwise
     * off-screen positions have no holder.
     */
    private fun row(position: Int): ItemViewHolder? {
        list.scrollToPosition(position)
        idle(50)
        // Null for positions whose holder isn't an ItemViewHolder, which is why titles uses
        // mapNotNull.
        return list.findViewHolderForAdapterPosition(position) as? ItemViewHolder
    }

    /**
     * Scans from position 1 and returns the first row whose title matches; firstNotNullOf throws
     * if no row has that title.
     */
    private fun row(title: String) = (1 until list.adapter!!.itemCount).firstNotNullOf { p -> row(p)?.takeIf { it.titleText.text == title } }

    /** The message of the alert showing. */
    private fun alert() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * The trailing "?" keeps prefixes apart: requests("/reward") matches "GET
     * /nstation/reward?..." but not "GET /nstation/rewards?...".
     */
    private fun requests(path: String) = KShopServer.requests().filter { it.startsWith("GET /nstation$path?") }

    @Test
    fun offerListShowsBothTabsTheTotalAndCountsTheRowsShown() {
        // The visibility flag is set so the purchase tab and header total take part in this test.
        open { putBoolean("PREFER_PURCHASE_BENEFITS_VISIBILITY", true) }
        assertNotNull(AppHost.waitFor { requests("/visit").singleOrNull() })
        val req = requests("/req").single()
        // KShopServer records query strings URL-encoded, so a space in the carrier shows as %20.
        for (param in listOf("mkey=1013", "mckey=10043", "userid=E1", "carrier=KShop%20Mobile")) assertTrue(req, param in req)
        // The header sums every offered reward; rows come latest first.
        assertNotNull(text(wall.window.decorView, "2,110 P"))
        assertEquals(listOf("이벤트 페이지 스크롤", "기획전 둘러보기", "쇼핑앱 설치", "게임 설치", "출석 체크", "회원가입 이벤트"), titles())
        // Each row shown, and the banner, is counted as seen.
        assertNotNull(AppHost.waitFor { KShopServer.offerImpressions("E1").keys.takeIf { it == setOf(101, 102, 103, 104, 105, 106, 108) } })
        // The sort button orders them by the server's order instead.
        row(0)
        list.findViewById<View>(R.id.sort_view).performClick()
        assertEquals(listOf("회원가입 이벤트", "출석 체크", "게임 설치", "쇼핑앱 설치", "기획전 둘러보기", "이벤트 페이지 스크롤"), titles())
        // The label keeps the chosen sort, so the next click goes on to the next one.
        row(0)
        list.findViewById<View>(R.id.sort_view).performClick()
        row(0)
        // Two clicks from the start move the label on to this value, so the label tracks the
        // current sort rather than resetting.
        assertEquals("인기순", list.findViewById<TextView>(R.id.sort_textview).text.toString())
        // A category chip keeps its campaigns only.
        row(0)
        text(list, "가입")!!.performClick()
        assertEquals(listOf("회원가입 이벤트"), titles())
        // The list a join changed comes again: the picked category stays, and every category keeps its chip.
        val chips = fragment.adapter!!.categoryList
        app.sendBroadcast(Intent("action_list_change"))
        // The !== check waits for a new categoryList instance; an equal list rebuilt from the same
        // data still counts.
        assertNotNull(AppHost.waitFor { fragment.adapter!!.categoryList.takeIf { it !== chips } })
        idle(100)
        assertEquals(listOf("회원가입 이벤트"), titles())
        // More than one chip proves the refresh did not narrow the chips down to the picked
        // category.
        assertTrue(fragment.adapter!!.categoryList.size > 1)
        // The banner's page joins its campaign, which rewards at once.
        row(0)
        // The first page of the banner ViewPager is clicked directly, standing in for a tap on the
        // banner.
        list.findViewById<ViewPager>(R.id.viewPager).getChildAt(0).performClick()
        // This alert text is what a completed join shows here, and it is awaited before the join
        // request is checked.
        assertEquals(app.getString(R.string.auth_error_webview), AppHost.waitFor { alert() })
        assertTrue(requests("/join").single().contains("campid=108"))
        // The second tab lists the shopping offers: their price and reward.
        wall.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // Switching tabs rebinds the adapter; the short idle lets the new rows lay out before
        // titles scans them.
        idle(50)
        assertEquals(listOf("특가 구매"), titles())
        // Position 1 is the first campaign row, since position 0 belongs to the header.
        assertEquals("19,900원", row(1)!!.descText.text.toString())
        assertEquals("1,000 P", row(1)!!.actionText.text.toString())
    }

    @Test
    fun detailCountsTheViewAndJoinsOnceTheAgeFits() {
        open()
        row("회원가입 이벤트").cardItem.performClick()
        // DetailActivity is built from the intent the list started, so it receives the campaign
        // the row passed.
        val detail = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(wall).nextStartedActivity).setup().get()
        // Opening the detail page reports a view for campaign 101 only; singleOrNull fails if it
        // is reported twice.
        assertNotNull(AppHost.waitFor { requests("/view").singleOrNull { "campid=101" in it } })
        // The join notice is the list's answer's.
        assertNotNull(text(detail.window.decorView, "적립은 참여 확인 후 지급되며, 이미 참여한 캠페인은 적립되지 않습니다."))
        val join = detail.findViewById<TextView>(R.id.dtl_campaign_join)
        // Returns true or null, so waitFor holds until the join button has its listener attached.
        AppHost.waitFor { join.hasOnClickListeners().takeIf { it } }
        // Without an age the sign-up (19 and over) refuses the join.
        join.performClick()
        assertEquals("참여할 수 없는 연령입니다.", AppHost.waitFor { ShadowToast.getTextOfLatestToast() })
        // Committed before the second click, so the age check reads 30 and lets the join through.
        prefs.edit().putInt("PREFER_AGE", 30).commit()
        join.performClick()
        assertEquals(app.getString(R.string.auth_error_webview), AppHost.waitFor { alert() })
        val joined = requests("/join").last()
        // "devmodel=" only checks that the parameter is present; its value is not asserted.
        for (param in listOf("age=30", "accid=5e1f0a2b3c4d5e6f", "devmodel=", "carrier=KShop%20Mobile")) assertTrue(joined, param in joined)
        // The join goes straight on to claim the reward, using the nstkey KShopServer issued.
        assertTrue("nstkey=NK" in requests("/reward").single())
    }

    @Test
    fun directRewardIsClaimedAndShownInTheRewardHistory() {
        open()
        val row = row("출석 체크")
        assertEquals("바로 받기", row.actionText.text.toString())
        row.cardItem.performClick()
        assertEquals(app.getString(R.string.auth_error_webview), AppHost.waitFor { alert() })
        // A direct-reward row claims from the list itself, with no detail screen in between.
        assertTrue(requests("/reward").single().let { "campid=102" in it && "nstkey=NK" in it })
        // The reward history (no screen of the app starts it) lists it, for the period picked.
        val history = Robolectric.buildActivity(BenefitsReceivedActivity::class.java).setup().get()
        assertNotNull(AppHost.waitFor { text(history.window.decorView, "${LocalDate.now()}  출석 체크  +10P") })
        history.findViewById<View>(R.id.ll_period).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        val from = LocalDate.now().minusMonths(3)
        assertEquals("조회 기간 : $from ~ ${LocalDate.now()}", history.findViewById<TextView>(R.id.tv_term).text.toString())
        // getOrNull(1) waits for the second rewards request, the one made for the new period;
        // sdate drops the dashes, so a date such as 2024-01-05 would become 20240105.
        assertTrue(AppHost.waitFor { requests("/rewards").getOrNull(1) }!!.contains("sdate=${from.toString().replace("-", "")}"))
    }

    @Test
    fun helpFormChecksItsFieldsAndPostsTheRequest() {
        open()
        // The help form (no screen of the app starts it) shows the consent text the server gives.
        val form = Robolectric.buildActivity(RequestActivity::class.java).setup().get()
        assertNotNull(AppHost.waitFor { text(form.window.decorView, "문의 처리를 위해 이름, 연락처, 이메일을 수집합니다.") })
        form.findViewById<View>(R.id.ll_request_type).performClick()
        val types = ShadowDialog.getLatestDialog() as AlertDialog
        // The item is found by label rather than position, so reordering the type list does not
        // break the pick.
        val etc = (0 until types.listView.count).first { types.listView.getItemAtPosition(it) == "기타 문의" }
        types.listView.performItemClick(null, etc, etc.toLong())
        fun fill(id: Int, value: String) = form.findViewById<EditText>(id).setText(value)
        fill(R.id.et_name, "김철수"); fill(R.id.et_phone_number, "010-1234-5678"); fill(R.id.et_email, "kim@example.com")
        fill(R.id.et_input_inquiry, "적립이 안 됐어요")
        val submit = form.findViewById<View>(R.id.tv_positive)
        // The submit button stays disabled until the consent box is ticked.
        assertFalse(submit.isEnabled)
        form.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        submit.performClick()
        // The hyphenated number is refused on the client, with no request sent; the same number
        // written as digits alone passes.
        assertEquals("휴대폰 번호를 확인해 주세요.", ShadowToast.getTextOfLatestToast())
        fill(R.id.et_phone_number, "01012345678")
        submit.performClick()
        assertEquals("문의가 접수되었습니다.", AppHost.waitFor { alert() })
        val help = KShopServer.offerHelpRequests().single()
        // KShopServer stores the form fields by name; cstype records the picked type's code rather
        // than its label.
        assertEquals(listOf("E1", "etc", "01012345678", "김철수"), listOf("userid", "cstype", "tel", "name").map { help[it] })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(form.isFinishing)
    }

    /** Joins the row [title] and opens the in-app browser its join answers with; its page has loaded. */
    private fun browse(title: String): InAppBrowserActivity {
        row(title).cardItem.performClick()
        // The join answers by starting InAppBrowserActivity; waitFor covers the delay of the join
        // request.
        val intent = AppHost.waitFor { shadowOf(wall).nextStartedActivity }!!
        val browser = Robolectric.buildActivity(InAppBrowserActivity::class.java, intent).setup().get()
        val page = shadowOf(browser.webView)
        // The browser loads the URL from its lurl extra on creation.
        assertEquals(intent.getStringExtra("lurl"), page.lastLoadedUrl)
        // Robolectric doesn't load pages, so onPageFinished is called by hand to start the
        // browser's overlay and timer.
        page.webViewClient.onPageFinished(browser.webView, page.lastLoadedUrl)
        AppHost.waitFor { browser.overlayText }
        return browser
    }

    @Test
    fun inAppBrowserCountsTheTimeDownThenAsksForTheReward() {
        open()
        val browser = browse("기획전 둘러보기")
        assertEquals("10초 동안 페이지 구경시\n리워드가 지급됩니다.", browser.overlayText!!.text.toString())
        // 3.5 s of idling counts 3 whole seconds, so 10 − 3 leaves 7 seconds, which the overlay
        // shows after back is pressed.
        idle(3500)
        // Leaving early stops the countdown and offers to stay.
        browser.onBackPressedDispatcher.onBackPressed()
        assertEquals("7초 더 기다리면\n리워드가 지급됩니다.", browser.overlayText!!.text.toString())
        val popup = browser.popupWindow!!.contentView
        // The bar shows elapsed time as a percentage: 3 of 10 seconds gives 30.
        assertEquals(30, popup.findViewById<ProgressBar>(R.id.timer_bar).progress)
        // The popup stays open for 3 s; the count must not move while the user decides.
        idle(3000)
        popup.findViewById<View>(R.id.popup_retry).performClick()
        // Retry resumes from 7 seconds; 7.5 s covers the rest plus the reward request.
        idle(7500)
        assertEquals(app.getString(R.string.auth_complete), AppHost.waitFor { alert() })
        val subParam = browser.intent.getStringExtra("subParam")!!
        // The browser claims with the subParam extra it was opened with as nstkey.
        assertTrue(requests("/reward").single().let { "campid=105" in it && "nstkey=$subParam" in it })
        // The list is asked for again.
        assertNotNull(AppHost.waitFor { requests("/req").getOrNull(1) })
    }

    @Test
    fun scrollCountdownRunsOnlyWhileThePageScrollsAndClosingEarlyAsksFirst() {
        open()
        val browser = browse("이벤트 페이지 스크롤")
        // Each 200 ms step scrolls the page further down by a growing offset and then idles, so
        // the page keeps scrolling for the whole span; 2200 ms gives 11 steps.
        fun scroll(ms: Long) = (1..ms / 200).forEach { browser.webView.scrollTo(0, it.toInt() * 40 + browser.webView.scrollY); idle(200) }
        scroll(2200)
        // No scrolling happens during these 5 s, so the countdown must stand still.
        idle(5000)
        // Two seconds of scrolling count; the pause does not.
        assertEquals(3L, browser.secondsLeft)
        browser.findViewById<View>(R.id.iv_back).performClick()
        assertEquals("3초 더 페이지를 스크롤해야\n리워드가 지급됩니다.", browser.overlayText!!.text.toString())
        // Closing from the popup finishes the browser without sending any reward claim.
        browser.popupWindow!!.contentView.findViewById<View>(R.id.popup_close).performClick()
        assertTrue(browser.isFinishing)
        assertTrue(requests("/reward").isEmpty())
    }

    @Test
    fun installJoinOpensTheStoreReportsTheInstallAndLaunchesTheApp() {
        // The open id is read when the join is sent, so it is set before the row is clicked.
        open { putString("PREFER_OPEN_ID", "OPEN-7") }
        row("쇼핑앱 설치").cardItem.performClick()
        val store = AppHost.waitFor { shadowOf(wall).nextStartedActivity }!!
        assertEquals("market://details?id=com.example.shop", store.dataString)
        // Straight after the store opens, the row's action text changes to the waiting label.
        assertEquals(app.getString(R.string.text_campaign_wl), row("쇼핑앱 설치").actionText.text.toString())
        // The partner join request goes outside the /nstation path, so it is matched on the raw
        // recorded requests.
        assertNotNull(AppHost.waitFor { KShopServer.requests().singleOrNull { it.startsWith("GET /partner/agent/join?") && "openid=OPEN-7" in it } })
        // The app gets installed: the install is reported.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.shop")
        // Installing the package and adding a launcher activity for it lets the app find an entry
        // point once the install broadcast arrives.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.shop" })
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.shop"; name = "com.example.shop.Main" }
        })
        // The broadcast the app listens to for installs; it must come after the package manager
        // knows the package.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.shop")))
        assertNotNull(AppHost.waitFor { requests("/inst").singleOrNull { "campid=104" in it } })
        // The row now launches it.
        row("쇼핑앱 설치").cardItem.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("com.example.shop.Main", shadowOf(wall).nextStartedActivity.component?.className)
        // Later (a new process), the installed app's campaign asks for its state, and claims the reward.
        CampaignPresenter.instance = null
        open()
        row("쇼핑앱 설치").cardItem.performClick()
        assertEquals(app.getString(R.string.auth_error_webview), AppHost.waitFor { alert() })
        // Both single() checks hold because this is the first state query and the first reward for
        // campaign 104 since reset.
        assertTrue(requests("/state").single().contains("campid=104"))
        assertTrue(requests("/reward").single().contains("campid=104"))
    }

    @Test
    fun polledInstallHandsTheRowItsRewardOnceTheServerSeesTheInstall() {
        // A media whose links open outside the app: installs are polled for.
        KShopServer.setOfferRewardType(2)
        open()
        row("게임 설치").cardItem.performClick()
        assertEquals("market://details?id=com.example.game", AppHost.waitFor { shadowOf(wall).nextStartedActivity }!!.dataString)
        assertNotNull(AppHost.waitFor { requests("/state").firstOrNull() })
        // Marks campaign 103 as converted on the server, so the next state poll reports it.
        KShopServer.offerConverted("E1", 103)
        // The next poll (a second later) finds it converted: the row claims the reward.
        val row = AppHost.waitFor { idle(1000); row("게임 설치").takeIf { it.actionText.text == "바로 받기" } }!!
        val polls = requests("/state").size
        idle(3000)
        // Three more seconds without a new state request show that polling stopped once the
        // install was seen.
        assertEquals(polls, requests("/state").size)
        row.cardItem.performClick()
        assertEquals(app.getString(R.string.auth_error_webview), AppHost.waitFor { alert() })
        assertTrue(requests("/reward").single().contains("campid=103"))
    }

    @Test
    fun rewardInquiryAndCategoryGuideOpenTheCdnPages() {
        open()
        wall.findViewById<View>(R.id.requestView).performClick()
        val inquiry = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(wall).nextStartedActivity).setup().get()
        val page = shadowOf(inquiry.webView)
        // The prefix fixes the query order mkey, mckey and userid, followed by further parameters.
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.startsWith("$server/cdn/reward-inquiry.html?mkey=1013&mckey=10043&userid=E1&"))
        // The page gets the NStationBridge under the name nstation.
        assertTrue(page.getJavascriptInterface("nstation") is NStationBridge)
        assertEquals("적립 문의", inquiry.findViewById<TextView>(R.id.title).text.toString())
        row(0)
        // The guide link sits in the list header, so row(0) first lays it out.
        list.findViewById<View>(R.id.category_cont).performClick()
        assertTrue(shadowOf(wall).nextStartedActivity.getStringExtra("lurl")!!.startsWith("$server/cdn/category-info.html?"))
    }

    @Test
    fun emptyOfferListClosesTheSpinnerAndShowsNoRows() {
        // A campaign key the server has no campaigns for.
        open { putInt("PREFER_MCKEY_OFFERWALL", 10044) }
        // The override reaches the request, so the empty list comes from this key and not from a
        // failure.
        assertTrue(requests("/req").single().contains("mckey=10044"))
        assertFalse(fragment.loadingDialog!!.isShowing)
        // One item is left: position 0, the header, with no campaign rows.
        assertEquals(1, list.adapter!!.itemCount)
        assertFalse(wall.findViewById<View>(R.id.errorRefreshLayout).isShown)
    }

    @Test
    fun failedListShowsTheErrorAndItsRetryLoadsTheList() {
        open {
            // Requests to this host are expected to be refused; the ConnectException name checked
            // below comes from that refusal.
            putString("PREFER_HOST_URL", "http://127.0.0.1:9/nstation")
            putInt("PREFER_BENEFITS_DISPLAY_TYPE", 0)
        }
        assertTrue(wall.findViewById<View>(R.id.errorRefreshLayout).isShown)
        // The error view shows the failure's exception class name.
        assertEquals("java.net.ConnectException", wall.findViewById<TextView>(R.id.errorCodeText).text.toString())
        // Pointing the host back at KShopServer before the retry click lets the retry succeed.
        prefs.edit().putString("PREFER_HOST_URL", "$server/nstation").commit()
        wall.findViewById<View>(R.id.rewardTaskRefreshText).performClick()
        AppHost.waitFor { requests("/req").singleOrNull() }
        // The total shows in its popup (benefits display type 0).
        val popup = AppHost.waitFor { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView?>(R.id.price) != null } }!!
        assertEquals("2,110 P", popup.findViewById<TextView>(R.id.price).text.toString())
        assertFalse(wall.findViewById<View>(R.id.errorRefreshLayout).isShown)
        // The first title matches the list's usual latest-first order, so the retry loaded the
        // full list.
        assertEquals(listOf("이벤트 페이지 스크롤"), titles().take(1))
    }
}
