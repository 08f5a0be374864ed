package com.eltarix.kshop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import app.webview.WebInterface
import com.mitetix.nstation.ui.activity.NStationActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.KShopServer

@RunWith(RobolectricTestRunner::class)
class OfferwallTest {
    private val server = AppHost.serverUrl()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun start() {
        KShopServer.reset()
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        main = AppHost.launch(server).last() as MainActivity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun explore() {
        val bridge = shadowOf(main.binding.webView).getJavascriptInterface("AppInterface") as WebInterface
        bridge.postMessage("""{"group":"native","function":"offerwall","args":{"encCstId":"E1"}}""")
        idle()
        val intent = shadowOf(main).nextStartedActivity
        val wall = Robolectric.buildActivity(NStationActivity::class.java, intent).setup().get()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        println("dialog: $dialog")
        fun find(v: View): Button? = if (v is Button) v else if (v is android.view.ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) } else null
        find(dialog.window!!.decorView)?.performClick()
        AppHost.waitFor(3000) { null }
        println(AppHost.describe(wall))
        println(KShopServer.requests().joinToString("\n"))
    }
}
