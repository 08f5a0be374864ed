/*
 * Robolectric tests that feed pushes, tap intents and view links into the app's entry points and
 * check which screen each one reaches. The fcm helper hands a data message to a freshly created
 * messaging service. A tap or link then goes through dispatch, which starts
 * OpenIntentDispatcherActivity, optionally answers it, waits for it to finish and returns what it
 * started. Assertions read the server's recorded requests, the started intents, the shadow alarm
 * list and the link held in DeepLinkHolder. reset runs on both sides of every test, because the
 * start flags and the held link are static and would otherwise carry from one test into the next.
 */
package com.eltarix.kshop

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkResult
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.core.KshopFirebaseMessagingService
import com.eltarix.kshop.receiver.BroadcastUpdateAlarmReceiver
import com.eltarix.kshop.receiver.PushNotiReceiver
import com.eltarix.kshop.receiver.TokenUpdateAlarmReceiver
import com.eltarix.kshop.ui.OpenIntentDispatcherActivity
import com.eltarix.kshop.ui.detail.DepthActivity
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.present.PresentActivity
import com.eltarix.kshop.ui.service.PushReceiveCounter
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.valtarel.sdk.push.FCMPushService
import hc.LiveBroadcastRepository
import manager.DeepLinkHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.KShopServer
import kotlin.concurrent.thread

/** Pushes and links to their screens: the FCM services, the SDK's tap, the app's links; the SMS code and the alarms. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    /**
     * Read once per test instance, so reset can point the app back at this same address after a
     * test has moved it.
     */
    private val server = AppHost.serverUrl()
    /**
     * A getter rather than a stored value, so every use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The shadow keeps every scheduled alarm; the alarm tests pick one out by the action of the
     * intent saved in its PendingIntent.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * The class name the dispatcher opens when it accepts a link but no home screen is running
     * yet; it is compared with the started intent's component.
     */
    private val intro = "com.eltarix.kshop.Intro"

    /**
     * Annotated as both Before and After, so a test that fails halfway still leaves clean flags
     * and no held link for the next one.
     */
    @Before
    @After
    fun reset() {
        KShopServer.reset()
        AppHost.useServer(server)
        // Both screens are marked as not running. A test that needs a running home builds one
        // itself, as the first push test does.
        HomeActivity.isStart = false
        PresentActivity.isStart = false
        DeepLinkHolder.instance.uri = null
    }

    /** A data message handed to [service] as Firebase hands it, on its own thread. */
    private fun fcm(service: Class<out com.google.firebase.messaging.FirebaseMessagingService>, vararg data: Pair<String, String>) {
        // The extra "google.message_id" uses nanoTime so that each call carries its own id. Each
        // pair is then put as a String extra, and the service reads those extras as the message's
        // data.
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "123456789012")
            .putExtra("google.message_id", "0:${System.nanoTime()}").putExtras(Bundle().apply { data.forEach { putString(it.first, it.second) } })
        // Built through Robolectric so the service's onCreate has run before any message reaches
        // it.
        val instance = Robolectric.buildService(service).create().get()
        // Delivery happens on a separate thread, as it does on a device. The join makes the
        // message fully handled before the caller looks for a notification.
        thread { instance.handleIntent(intent) }.join()
    }

    /**
     * Waits for the most recently posted notification. The !! makes the test fail if none shows up
     * within AppHost's wait.
     */
    private fun posted(): Notification = AppHost.waitFor { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.lastOrNull() }!!

    /** The dispatcher started on [intent] as Android starts it; what it opened once it finished (null: nothing). */
    private fun dispatch(intent: Intent, answer: (() -> Unit)? = null): Intent? {
        // setup() takes the dispatcher through create, start and resume, so it reads its intent
        // the way it would on a real launch.
        val dispatcher = Robolectric.buildActivity(OpenIntentDispatcherActivity::class.java, intent).setup().get()
        // The answer runs after the dispatcher is up but before the wait for it to finish. A reply
        // such as an AppsFlyer deep link therefore arrives while the dispatcher is still waiting
        // for one.
        answer?.invoke()
        // takeIf yields a value only once the activity is finishing. The assertion that follows
        // separates a real finish from a wait that simply ran out.
        AppHost.waitFor { dispatcher.isFinishing.takeIf { it } }
        assertTrue(dispatcher.isFinishing)
        // A null result means the dispatcher closed without opening anything, which the no-link
        // test relies on.
        return shadowOf(dispatcher).nextStartedActivity
    }

    @Test
    fun kshopPushTapOpensItsLandingOverTheRunningHome() {
        // The home screen is already running before the push arrives, so the tap is expected to
        // land in it rather than in the intro.
        val home = Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.clear(app)).setup()
        fcm(KshopFirebaseMessagingService::class.java, "source" to "FCM", "version" to "1", "force" to "Y",
            "title" to "Sale", "text" to "Today only", "landing" to "kshop://goWeb?type=sub1&url=/event")
        // force "Y" and version "1" go in with the message data. Only the posted title and small
        // icon are checked.
        val notification = posted()
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(R.drawable.ic_noti_alarm, notification.smallIcon.resId)

        // Sending the content intent stands in for the user's tap. What it starts is then handed
        // to the dispatcher as Android would hand it.
        notification.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(OpenIntentDispatcherActivity::class.java.name, tap.component!!.className)
        val opened = dispatch(tap)!!
        assertEquals(HomeActivity::class.java.name, opened.component!!.className)
        // The dispatcher's result goes to the existing home as a new intent. The home then opens
        // the relative landing "/event" prefixed with the server address.
        home.newIntent(opened)
        assertEquals("$server/event", shadowOf(home.get()).nextStartedActivity.getStringExtra("URL"))
        // The link was handed over directly, so nothing is left waiting in the holder.
        assertNull(DeepLinkHolder.instance.uri)
    }

    @Test
    fun sdkPushTapReencodesItsGoWebLinkAndStartsTheIntro() {
        // This SDK message uses short keys: "i" is the message id and "d" is a JSON object whose
        // "l" is the link. The url inside the link holds its own ? and & unencoded.
        fcm(FCMPushService::class.java, "i" to "m7", "notiTitle" to "New", "notiMsg" to "in",
            "d" to """{"l":"kshop://goWeb?type=sub1&url=https://shop.example/a?b=1&c=2"}""")
        posted().contentIntent.send()
        // The SDK's tap may start its activity after send() returns, hence the wait.
        val tap = AppHost.waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals("m7", tap.getStringExtra("msgID"))
        // The url value is percent-encoded as a whole, so "&c=2" stays part of the url instead of
        // becoming a second query parameter of goWeb.
        assertEquals("kshop://goWeb?type=sub1&url=https%3A%2F%2Fshop.example%2Fa%3Fb%3D1%26c%3D2", tap.dataString)
        // Tapping also reports the message id m7 to the server as read.
        assertNotNull(AppHost.waitFor { KShopServer.readMsgs().takeIf { "m7" in it } })
        assertEquals(intro, dispatch(tap)!!.component!!.className)
        // getQueryParameter decodes the held link's url back to the original https address,
        // including both of its own parameters.
        assertEquals("https://shop.example/a?b=1&c=2", DeepLinkHolder.instance.uri!!.getQueryParameter("url"))
    }

    @Test
    fun linkKeptWhileNoHomeRunsOpensInTheHomeOnceTheIntroIsThrough() {
        // The local named intro is the Intent the dispatcher started, and it hides the class-name
        // field of the same name. With no home running, the link is kept while the intro opens.
        val intro = dispatch(Intent(Intent.ACTION_VIEW, Uri.parse("kshop://goWeb?url=/display/cold-42")).setClass(app, OpenIntentDispatcherActivity::class.java))!!
        val started = Robolectric.buildActivity(IntroActivity::class.java, intro).setup().get()
        // Once the intro is through, it opens the home. The home finds the kept link and opens it
        // as a DepthActivity page on the server's address.
        val next = AppHost.waitFor { shadowOf(started).nextStartedActivity }!!
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        val page = shadowOf(home).nextStartedActivity
        assertEquals(DepthActivity::class.java.name, page.component!!.className)
        assertEquals("$server/display/cold-42", page.getStringExtra("URL"))
    }

    @Test
    fun appSchemeViewIntentReachesTheDispatcherAndAppsFlyerLinksWaitAtMostThreeSeconds() {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("kshop://goHome"))
        // single() fails unless exactly one activity in the manifest handles a kshop view intent,
        // so a second handler would break this test.
        val target = app.packageManager.queryIntentActivities(view, 0).single().activityInfo
        assertEquals(OpenIntentDispatcherActivity::class.java.name, target.name)
        assertEquals(intro, dispatch(view.setClassName(app, target.name))!!.component!!.className)

        // An AppsFlyer-style https link that the dispatcher cannot open by itself. It waits for
        // the SDK to resolve it.
        fun oneLink() = Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/abc")).setClass(app, OpenIntentDispatcherActivity::class.java)
        dispatch(oneLink()) {
            // The resolved link arrives encoded in deep_link_value, and the held link is its
            // decoded kshop form.
            AppsFlyerLib.getInstance().deliverDeepLink(DeepLinkResult(DeepLinkResult.Status.FOUND,
                DeepLink(mapOf("deep_link_value" to Uri.encode("kshop://goWeb?url=/event")))))
        }
        assertEquals("kshop://goWeb?url=/event", DeepLinkHolder.instance.uri.toString())
        // No answer: after three seconds the link goes on as it came.
        val start = System.currentTimeMillis()
        assertEquals(intro, dispatch(oneLink())!!.component!!.className)
        // Wall-clock time, so this part of the test really takes at least three seconds.
        assertTrue(System.currentTimeMillis() - start >= 3_000)
        assertEquals("https://deeplink.example/abc", DeepLinkHolder.instance.uri.toString())
    }

    @Test
    fun pushWithoutLinkAndLinksWithoutHostOrTheBareRootOpenNothing() {
        // The push is a tap on an SDK notification whose data has no "l" link. Only the read
        // report m8 should reach the server.
        app.sendBroadcast(Intent("com.eltarix.kshop.push.NOTIFICATION_CLICK").setClass(app, PushNotiReceiver::class.java)
            .putExtra("i", "m8").putExtra("d", """{"x":"1"}"""))
        assertNotNull(AppHost.waitFor { KShopServer.readMsgs().takeIf { "m8" in it } })
        assertNull(shadowOf(app).nextStartedActivity)
        // An app-scheme link with an empty host and a path only.
        assertNull(dispatch(Intent(Intent.ACTION_VIEW, Uri.parse("kshop:///event"))))
        // A link to host "main" is also dropped by the dispatcher.
        assertNull(dispatch(Intent(Intent.ACTION_VIEW, Uri.parse("kshop://main"))))
        // Nor at the next start from the launcher, whatever the link left behind.
        val launched = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, AppHost.waitFor { shadowOf(launched).nextStartedActivity }!!.component!!.className)
        // The counter of a push shows nothing and ends at once.
        assertTrue(Robolectric.buildActivity(PushReceiveCounter::class.java).setup().get().isFinishing)
    }

    @Test
    fun dynamicLinkLandsInTheAppsSchemeOrSendsAnOldAppToTheStore() {
        // amv sets the link's minimum app version. The link target is given encoded in the link
        // parameter.
        fun dynamic(amv: Int) = Intent(Intent.ACTION_VIEW, Uri.parse("https://kshop.page.link/?link=https%3A%2F%2Fm.kshop.example%2Fevent&amv=$amv"))
        // With amv 0, the link is accepted and held for after the intro.
        assertEquals(intro, dispatch(dynamic(0))!!.component!!.className)
        assertEquals("https://m.kshop.example/event", DeepLinkHolder.instance.uri!!.getQueryParameter("url"))
        // With amv 300, the dispatcher opens the store page for this package instead.
        assertEquals("market://details?id=com.eltarix.kshop", dispatch(dynamic(300))!!.dataString)
        // The store case still saves the link, rewritten in the app's own goWeb form with its
        // target encoded, in the dynamicUri preference.
        assertEquals("kshop://goWeb?type=sub1&url=https%3A%2F%2Fm.kshop.example%2Fevent", AppPreferences.getInstance().dynamicUri)
    }

    @Test
    fun retrievedSmsGivesItsSixDigitCode() {
        val codes = mutableListOf<String?>()
        // This receiver collects what the app broadcasts under the action "SMS_CODE". It is
        // registered as not exported, which recent API levels ask of dynamic receivers.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                codes += intent.getStringExtra("SMS_CODE")
            }
        }, IntentFilter("SMS_CODE"), Context.RECEIVER_NOT_EXPORTED)
        // A successful SMS Retriever result, as Play services delivers it. The message holds a
        // seven-digit run.
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "[KShop] 인증번호 1234567"))
        AppHost.waitFor { codes.firstOrNull() }
        // Exactly one code is broadcast, and it is the first six of the seven digits.
        assertEquals(listOf("123456"), codes)
    }

    @Test
    fun liveAlarmsFollowTheServersScheduleAndRelayStartAndEnd() {
        val now = System.currentTimeMillis()
        // b1 began a minute ago and ends in ten minutes. b2 starts in an hour and ends in two.
        KShopServer.addLiveBroadcast("b1", now - 60_000, now + 600_000)
        KShopServer.addLiveBroadcast("b2", now + 3_600_000, now + 7_200_000)
        app.sendBroadcast(Intent("b.action.live.broadcast.update").setClass(app, BroadcastUpdateAlarmReceiver::class.java))
        // The update receiver fetches today's schedule. b1 spans the present time, so a broadcast
        // counts as on air.
        assertNotNull(AppHost.waitFor { LiveBroadcastRepository.getInstance().todayBroadcasts.takeIf { it.size == 2 } })
        assertTrue(LiveBroadcastRepository.getInstance().broadcastingNow())

        // single fails when no alarm or several alarms carry this action. Rescheduling therefore
        // has to replace the earlier alarm, not add another.
        fun alarm(action: String) = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == action }
        val update = alarm("b.action.live.broadcast.update")
        // The next schedule update is set about fifteen minutes ahead; a window of one minute
        // either side allows for slow test runs.
        assertTrue(update.triggerAtTime - now in 14 * 60_000L..16 * 60_000L)
        update.operation!!.send()
        // The lambda never returns a value, so this only gives the fired update the whole wait to
        // finish its work.
        AppHost.waitFor { null }
        // The start alarm follows the next broadcast still to begin, b2 at one hour. The stop
        // alarm follows the end of b1, the one on air.
        assertEquals(now + 3_600_000, alarm("b.action.live.broadcast.mlstart").triggerAtTime)
        val end = alarm("b.action.live.broadcast.mlstop")
        assertEquals(now + 600_000, end.triggerAtTime)

        val relayed = mutableListOf<String?>()
        // The stop alarm's receiver is expected to relay the stop inside the app through
        // LocalBroadcastManager, with the schedule id as an extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                relayed += intent.getStringExtra("b.extra.live.broadcast.brdSchdId")
            }
        }, IntentFilter("b.action.live.broadcast.mlstop"))
        end.operation!!.send()
        AppHost.waitFor { relayed.firstOrNull() }
        assertEquals(listOf("b1"), relayed)
    }

    @Test
    fun tokenAlarmRenewsTheLoginTokensAndComesAgain() {
        // A three-part token with a URL-safe Base64 JSON middle part, {"sub":"user1"}. The first
        // and last parts are plain placeholders that the code under test does not decode here.
        val token = "h." + Base64.encodeToString("""{"sub":"user1"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP) + ".s"
        AppPreferences.getInstance().isLogin = true
        AppPreferences.getInstance().cookieData = cookie.CookieData().apply { nkat = token; nkrt = "r1" }
        app.sendBroadcast(Intent("b.action.auth.token.update").setClass(app, TokenUpdateAlarmReceiver::class.java))
        // Waits until the stored access token is no longer the one set above.
        assertNotNull(AppHost.waitFor { AppPreferences.getInstance().cookieData.nkat.takeIf { it != token } })
        // Renewal makes exactly one authenticate POST.
        assertNotNull(KShopServer.requests().single { it.startsWith("POST /custord/api/authentication/authenticate") })
        val next = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == "b.action.auth.token.update" }
        // The renewal alarm is set again about thirty minutes ahead.
        assertTrue(next.triggerAtTime - System.currentTimeMillis() in 29 * 60_000L..31 * 60_000L)
    }
}
