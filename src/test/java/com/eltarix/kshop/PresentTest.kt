package com.eltarix.kshop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.eltarix.kshop.model.network.UIResponse
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.present.PresentActivity
import config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.KShopServer
import java.security.Permission
import java.time.Duration

/** The gift page a messenger's plugin starts for a result: the intro, its page, the text it returns. */
@RunWith(RobolectricTestRunner::class)
class PresentTest {
    private val server = AppHost.serverUrl()
    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs [block] where System.exit throws instead of ending the JVM; the status it asked for, or null. */
    private fun exitStatus(block: () -> Unit): Int? {
        var status: Int? = null
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(code: Int) {
                status = code
                throw SecurityException("exit $code")
            }
        })
        try {
            block()
        } catch (e: Throwable) {
            if (status == null) throw e
        } finally {
            System.setSecurityManager(null)
        }
        return status
    }

    @Test
    fun startedForResultItGoesThroughTheIntroShowsItsPageAndReturnsTheGiftText() {
        KShopServer.reset()
        AppHost.useServer(server)
        HomeActivity.isStart = false
        AppConfig.ui = UIResponse.Data()
        val caller = Intent(app, PresentActivity::class.java)
            .putExtras(Bundle().apply { putStringArrayList("EXTRA_KEY_PHONE_NUMBER", arrayListOf("01012345678")) })
        val controller = Robolectric.buildActivity(PresentActivity::class.java, caller).setup()
        val present = controller.get()

        // The intro, started for a result, answers once the server's intro is through.
        val introRequest = shadowOf(present).nextStartedActivityForResult
        val intro = Robolectric.buildActivity(IntroActivity::class.java, introRequest.intent).setup().get()
        assertNotNull(AppHost.waitFor { intro.isFinishing.takeIf { it } })
        assertEquals(Activity.RESULT_OK, shadowOf(intro).resultCode)
        shadowOf(present).receiveResult(introRequest.intent, shadowOf(intro).resultCode, null)
        assertTrue(PresentActivity.isStart())

        val page = AppHost.waitFor { present.supportFragmentManager.findFragmentById(R.id.container) as? WebViewFragment }!!
        val web = shadowOf(page.getWebView())
        assertEquals("$server/chattingplus?utm_campaign=chattingplus&utm_source=unknown&utm_medium=owned&with_code=100197", web.lastLoadedUrl)
        assertNotNull(AppHost.waitFor { KShopServer.requests().firstOrNull { it.startsWith("GET /mobilelive/api/getLiveBroadcastStatus") } })

        // Its bottom bar's home tab opens the home (taps within half a second of the last are dropped).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        present.findViewById<android.view.View>(R.id.homeButton).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(present).nextStartedActivity.component!!.className)
        // Its my page is the line's, from the ui data the gift page loads itself.
        AppHost.waitFor { AppConfig.url.myPage }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        present.findViewById<android.view.View>(R.id.myButton).performClick()
        assertEquals("$server/custord/myPage", shadowOf(present).nextStartedActivity.getStringExtra("URL"))

        val bridge = web.getJavascriptInterface("KshopBridge") as WebViewFragment.JsBridge
        bridge.getGiftPhoneNum()
        assertEquals("appSchemExe.getGiftPhoneNum(\"01012345678\");", web.lastEvaluatedJavascript)
        // The gift sent for the caller's number: three seconds on, the page's text goes back to the caller.
        bridge.setGiftResult("01012345678", "Happy birthday")
        assertNotNull(AppHost.waitFor(5_000) { shadowOf(present).resultIntent?.getStringExtra("EXTRA_PLUGIN_TEXT") })
        assertEquals(Activity.RESULT_OK, shadowOf(present).resultCode)
        assertEquals("Happy birthday", shadowOf(present).resultIntent.getStringExtra("EXTRA_PLUGIN_TEXT"))
        assertTrue(present.isFinishing)

        // Closed with no home running, it ends the app's process.
        assertEquals(0, exitStatus { controller.pause().stop().destroy() })
        assertFalse(PresentActivity.isStart())
    }
}
