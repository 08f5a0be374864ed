/*
 * Feeds FCM intents to FCMPushService.handleIntent on a background thread, as Firebase does, and
 * checks what follows. That covers broadcasts to a registered interceptor, notifications in the
 * shadow NotificationManager, read receipts recorded by KShopServer, retry alarms, and the slide
 * and animated services that PushReceiver asks to start. Images come from the local server at URLs
 * whose w parameter matches the bitmap width, so a test tells which image a notification shows by
 * that width. The SDK's own "valtarel_sdk" preferences are both seeded and read back.
 */
package com.valtarel.sdk

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import com.eltarix.kshop.AppHost
import com.eltarix.kshop.R
import com.google.firebase.messaging.RemoteMessage
import com.valtarel.sdk.push.FCMPushService
import com.valtarel.sdk.push.NotificationAnimatedService
import com.valtarel.sdk.push.NotificationSlideService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.KShopServer
import java.time.Duration
import kotlin.concurrent.thread

/** The push SDK: an FCM message handed to FCMPushService as Firebase hands it, to the notification and its tap. */
@RunWith(RobolectricTestRunner::class)
class PushSdkTest {
    /**
     * Push images and read receipts go to this local server.
     */
    private val server = AppHost.serverUrl()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through a getter, so each access sees the notifications posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Holds the SDK's state: server_url, the token, and unsent read receipts.
     */
    private val sdkPrefs get() = app.getSharedPreferences("valtarel_sdk", Context.MODE_PRIVATE)

    /**
     * Does nothing on receipt; only the broadcast addressed to it matters, as recorded by the
     * shadow application.
     */
    class Interceptor : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }

    @Before
    fun setUp() {
        AppHost.useServer(server)
    }

    /** Firebase runs handleIntent on its own thread: a c2dm message, or a new token. */
    private fun fcm(intent: Intent) {
        // Each call builds a fresh service, as Firebase may.
        val service = Robolectric.buildService(FCMPushService::class.java).create().get()
        // join blocks until handleIntent returns, so anything it posts synchronously is in place
        // afterwards.
        thread { service.handleIntent(intent) }.join()
        // A check that never yields a value turns this into a plain 200 ms pause, for work the
        // handler started.
        AppHost.waitFor(200) { null }
    }

    /**
     * The default sender is one the SDK accepts. Each message gets a unique id from nanoTime, and
     * the data pairs become string extras.
     */
    private fun message(from: String = "123456789012", vararg data: Pair<String, String>) =
        fcm(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from)
            .putExtra("google.message_id", "0:${System.nanoTime()}").putExtras(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    /** Waits for [check], letting the main looper's clock run too (the image loader batches its answers). */
    private fun <T> until(waitMs: Long = 5_000, check: () -> T?): T? = AppHost.waitFor(waitMs) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); check() }

    /**
     * The w query sets the width the test later finds on the shown bitmap; the height is always
     * 20.
     */
    private fun img(name: String, width: Int) = "$server/push/img/$name?w=$width&h=20"

    /** The width of the picture the notification's expanded view shows (null: none yet). */
    private fun pictureWidth(n: Notification?): Int? {
        // Inflates the expanded RemoteViews into a throwaway FrameLayout. The result is null when
        // there is no notification or no expanded view.
        val view = n?.bigContentView?.apply(app, FrameLayout(app)) ?: return null
        // Null as well when the image view holds no bitmap drawable.
        return ((view.findViewById<ImageView>(R.id.notification_imageview).drawable as? BitmapDrawable)?.bitmap)?.width
    }

    /** The service PushReceiver asked for, started as Android starts it, and its start intent. */
    private fun <T : android.app.Service> startRequested(type: Class<T>): Pair<T, Intent> {
        // Takes the next service start the app requested and checks that it is the expected class.
        val start = shadowOf(app).nextStartedService
        assertEquals(type.name, start.component!!.className)
        // Runs it as Android would: create, then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(type, start).create().startCommand(0, 1).get() to start
    }

    /** A push of type [t] with two images [w1] and [w2] px wide: its service shows the first, the second is loaded. */
    private fun <T : android.app.Service> imagesPush(t: String, type: Class<T>, id: Int, w1: Int, w2: Int, vararg more: Pair<String, String>): Pair<T, Intent> {
        // The message id is "m" followed by the type, and the message field carries a JSON img
        // array of two URLs.
        message(data = arrayOf("i" to "m$t", "t" to t, "notiTitle" to "New", *more,
            "message" to """{"img":["${img("a$t", w1)}","${img("b$t", w2)}"]}"""))
        val started = startRequested(type)
        // Waits until the first image is shown at width w1.
        assertEquals(w1, until { pictureWidth(notifications.getNotification(id)).takeIf { it == w1 } })
        // Then waits until the second image has been requested from the server.
        assertNotNull(until { KShopServer.requests().takeIf { r -> r.any { it.startsWith("GET /push/img/b$t") } } })
        // A short pause lets that load settle before the caller steps through the images.
        until(300) { null }
        return started
    }

    @Test
    fun messageReachesInterceptorAndNotificationWhoseTapSendsReadReceipt() {
        // Adds meta-data to the app's own package info, so the SDK finds the interceptor class and
        // the action to broadcast.
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
        meta.putString("com.valtarel.sdk.INTERCEPTOR", Interceptor::class.java.name)
        meta.putString("com.valtarel.sdk.PUSH_ACTION", "kshop.test.PUSH")
        // Registers the receiver, so a broadcast naming it resolves.
        shadowOf(app.packageManager).addReceiverIfNotPresent(ComponentName(app, Interceptor::class.java))

        // notiMsg carries HTML, and d carries a link.
        message(data = arrayOf("i" to "m1", "notiTitle" to "Sale", "notiMsg" to "<b>50%</b> off", "d" to """{"l":"kshop://home"}"""))

        val intercepted = shadowOf(app).broadcastIntents.single { it.component?.className == Interceptor::class.java.name }
        assertEquals("kshop.test.PUSH", intercepted.action)
        assertEquals("m1", intercepted.getStringExtra("i"))
        assertEquals("m1", intercepted.getParcelableExtra("remoteMessage", RemoteMessage::class.java)!!.data["i"])

        val posted = notifications.allNotifications.single()
        assertEquals("Sale", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The HTML tags are gone from the notification text.
        assertEquals("50% off", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // Tapping the notification sends the read receipt for m1.
        posted.contentIntent.send()
        assertNotNull(AppHost.waitFor { KShopServer.readMsgs().takeIf { "m1" in it } })
        // Once the server has it, the unsent list is stored as an empty JSON array, and no retry
        // alarm is set.
        assertNotNull(AppHost.waitFor { sdkPrefs.getString("unsent_read_msgs", null).takeIf { it == "[]" } })
        assertNull(shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
    }

    @Test
    fun readReceiptTheServerMissedIsResentByAlarm() {
        // The SDK's server URL is pointed at a port the test expects to refuse, so the receipt
        // fails.
        sdkPrefs.edit().putString("server_url", "http://127.0.0.1:1").commit()
        message(data = arrayOf("i" to "m2", "notiTitle" to "Sale", "notiMsg" to "today"))
        notifications.allNotifications.single().contentIntent.send()

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = AppHost.waitFor { alarms.nextScheduledAlarm }!!
        // The retry alarm is set 8 to 10 seconds ahead, and m2 stays in the unsent list.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 8_000..10_000)
        assertTrue("m2" in sdkPrefs.getString("unsent_read_msgs", "")!!)

        // With the server restored, firing the alarm by hand resends the receipt.
        sdkPrefs.edit().putString("server_url", server).commit()
        alarm.operation!!.send()
        assertNotNull(AppHost.waitFor { KShopServer.readMsgs().takeIf { "m2" in it } })
        // A successful resend leaves the resend count at 0.
        assertNotNull(AppHost.waitFor { sdkPrefs.getInt("PREF_READMSG_RESEND_COUNT", -1).takeIf { it == 0 } })
    }

    @Test
    fun tokenIsSavedAndOtherSendersAreNotShown() {
        fcm(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"))
        // An empty token does not replace the stored one.
        fcm(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", ""))
        assertEquals("token-1", sdkPrefs.getString("registration_id", null))

        // A message from another sender posts no notification.
        message(from = "999", data = arrayOf("i" to "m3", "notiTitle" to "Other"))
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun slideShowsImagesFromServerAndSteps() {
        // The slide uses notification id 235, shown while the service runs in the foreground, with
        // images 60 and 80 px wide.
        val (slide, start) = imagesPush("S", NotificationSlideService::class.java, 235, 60, 80)
        assertEquals(235, shadowOf(slide).lastForegroundNotificationId)

        // Each ACTION_NEXT start shows the following image: first 80, then back to 60, so stepping
        // past the last wraps around.
        slide.onStartCommand(Intent(start).setAction("NotificationSlideService.ACTION_NEXT"), 0, 2)
        assertEquals(80, pictureWidth(notifications.getNotification(235)))
        slide.onStartCommand(Intent(start).setAction("NotificationSlideService.ACTION_NEXT"), 0, 3)
        assertEquals(60, pictureWidth(notifications.getNotification(235)))
    }

    @Test
    fun slideWhoseImagesDoNotLoadStopsAndStepsNowhere() {
        // Neither URL serves an image, so nothing gets cached.
        message(data = arrayOf("i" to "m5", "t" to "S", "notiTitle" to "New",
            "message" to """{"img":["$server/push/none","$server/push/none2"]}"""))
        val (slide, start) = startRequested(NotificationSlideService::class.java)
        // nothing is cached yet: the step back ends, and the notification shows no picture
        slide.onStartCommand(Intent(start).setAction("NotificationSlideService.ACTION_PREV"), 0, 2)
        // The notification is posted but shows no picture.
        assertNull(pictureWidth(notifications.getNotification(235)!!))
        // The service stops itself.
        assertNotNull(until { shadowOf(slide).isStoppedBySelf.takeIf { it } })
    }

    @Test
    fun animationLoadsItsFramesAndPlaysThemOnce() {
        // The animated push uses id 236, frames 50 and 70 px wide, and a 250 ms frame delay.
        val (animated, start) = imagesPush("A", NotificationAnimatedService::class.java, 236, 50, 70, "frameDelayTime" to "250")

        // The pause-or-start action plays the frames: the second one shows, then the first again.
        animated.onStartCommand(Intent(start).setAction("NotificationAnimatedService.ACTION_PAUSE_OR_START"), 0, 2)
        assertEquals(70, until { pictureWidth(notifications.getNotification(236)).takeIf { it == 70 } })
        assertEquals(50, until { pictureWidth(notifications.getNotification(236)).takeIf { it == 50 } })
    }
}
