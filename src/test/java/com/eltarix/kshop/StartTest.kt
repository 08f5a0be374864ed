/*
 * Checks app start under Robolectric: AppHost.launch opens the intro against a given server and
 * returns the activities it led to. Against the local KShopServer, the intro's POST is answered
 * and MainActivity loads the server's root. Against an address that does not answer, the intro
 * stays and shows an error dialog, then moves on once it is retried against a working server. One
 * test checks the SDKs set up at app start.
 */
package com.eltarix.kshop

import android.app.AlertDialog
import android.content.Context
import app.analytics.AnalyticsConfig
import com.appsflyer.AppsFlyerLib
import com.useinsider.insider.Insider
import config.AppConfig
import org.junit.Assert.assertNotEquals
import org.robolectric.RuntimeEnvironment
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.KShopServer

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun introAnsweredByServerLeadsToMainOnHomePage() {
        val server = AppHost.serverUrl()
        // The returned list holds each activity started, in order.
        val activities = AppHost.launch(server)

        assertEquals(listOf(IntroActivity::class.java, MainActivity::class.java), activities.map { it.javaClass })
        val main = activities.last() as MainActivity
        assertEquals("$server/", shadowOf(main.binding.webView).lastLoadedUrl)
        val intro = KShopServer.requests().last { it.startsWith("POST /display/api/app/init/intro") }
        // The intro sends the running version in its form body; the whole request line serves as
        // the failure message.
        assertTrue(intro, intro.contains("appVersion=1.0.0"))
    }

    @Test
    fun appStartSetsUpItsServices() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("kshop", Context.MODE_PRIVATE)
        // The ad id is stored once the lookup ends, empty where Play services can't give one.
        assertEquals("", AppHost.waitFor { prefs.getString("pref_app_adid", null) })
        // The analytics client key's first entry is set during start.
        assertNotEquals("", AnalyticsConfig.clientKey[0])
        assertEquals(AppConfig.insiderKey, Insider.Instance.partnerName)
        assertTrue(AppsFlyerLib.getInstance().isStarted)
    }

    @Test
    fun introWithoutServerShowsErrorAndRetries() {
        // Fifteen seconds let the failing connection end in the error dialog.
        val activities = AppHost.launch("http://127.0.0.1:9", waitMs = 15_000)
        assertEquals(listOf(IntroActivity::class.java), activities.map { it.javaClass })

        val dialog = AppHost.waitFor { ShadowDialog.getLatestDialog() as? AppCompatAlertDialog }
        assertNotNull(dialog)
        // Retry against a server that answers: the intro goes on to MainActivity.
        AppHost.useServer(AppHost.serverUrl())
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the retry, the intro starts MainActivity.
        val next = AppHost.waitFor(15_000) { shadowOf(activities[0]).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next?.component?.className)
    }
}
