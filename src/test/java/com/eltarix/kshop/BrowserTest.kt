/*
 * Drives MainActivity's chrome client and download listener directly under Robolectric, standing
 * in for callbacks its web view would make, and checks the screens, results and system requests
 * that follow. Each test starts from a reset KShopServer and a MainActivity launched against it
 * with notification permission already granted. In the window test two activities cooperate: the
 * chrome client parks the window message in App.instance.appGlobalData.resultMsg, and the
 * WebViewActivity built from the captured intent fills it and clears it again on a close request.
 */
package com.eltarix.kshop

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.webview.DownloadHelper
import app.webview.WebInterface
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.KShopServer

/** MainActivity's browser features: new windows, full-screen video, the file chooser, downloads. */
@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    private val server = AppHost.serverUrl()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private val webView get() = main.binding.webView
    /**
     * Non-null asserted: MainActivity must have set a chrome client on its web view during launch,
     * or every test using this getter fails with a NullPointerException instead of an assertion.
     */
    private val chrome get() = shadowOf(webView).webChromeClient!!

    @Before
    fun start() {
        // Clears server state left by an earlier test before the activity starts making requests.
        KShopServer.reset()
        // Notifications allowed, so the start asks for no permission screen.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // The launch yields the started activities in order; the last must be MainActivity, so the
        // cast fails if the start ends on another screen.
        main = AppHost.launch(server).last() as MainActivity
    }

    /**
     * setup() runs create, start and resume, so the returned activity has already read its intent
     * and set up its web view.
     */
    private fun open(intent: Intent): WebViewActivity =
        Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

    @Test
    fun windowOpenAndLinksGoToWebViewActivityWhichClosesOnRequest() {
        val page = WebView(main)
        val transport = page.WebViewTransport()
        // The transport from a separate web view, wrapped in a main-looper message, has the shape
        // a real window.open hands the chrome client, so the test can see which web view the new
        // screen puts into it.
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        // isDialog false, isUserGesture true; returning true tells the web view the request is
        // being handled.
        assertTrue(chrome.onCreateWindow(webView, false, true, message))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        // The message is kept in global app data, not in the intent, which is how the separately
        // built WebViewActivity finds it.
        assertSame(message, App.instance.appGlobalData.resultMsg)

        // The new screen's web view answers the window request.
        val window = open(intent)
        assertSame(window.webView, transport.webView)

        val bridge = shadowOf(window.webView!!).getJavascriptInterface("AppInterface") as WebInterface
        // The JSON is what page script posts through the AppInterface bridge to close the new
        // window.
        bridge.postMessage("""{"group":"close","function":"newwindow","args":{}}""")
        assertTrue(window.isFinishing)
        assertNull(App.instance.appGlobalData.resultMsg)

        // A link opens there too: relative to the home page.
        val link = open(Intent(app, WebViewActivity::class.java).putExtra("extra_link", "cart"))
        assertEquals("${config.AppConfig.homeUrl}/cart", shadowOf(link.webView!!).lastLoadedUrl)
    }

    @Test
    fun fullScreenVideoCoversTheScreenUntilHidden() {
        val video = View(main)
        var hidden = false
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        // Attaching the video to the decor view puts it over the whole window while the web view
        // is hidden.
        assertSame(main.window.decorView, video.parent)
        assertEquals(View.GONE, webView.visibility)

        // Hiding must detach the video, restore the web view and call the custom view callback.
        chrome.onHideCustomView()
        assertNull(video.parent)
        assertEquals(View.VISIBLE, webView.visibility)
        assertTrue(hidden)
    }

    @Test
    fun fileChooserHandsThePickBackOrNullOnCancel() {
        // One image type with capture off, so the activity only wraps createIntent's GET_CONTENT
        // in a chooser.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        val answers = mutableListOf<Array<Uri>?>()
        // Every answer is recorded, null included, so a cancelled pick can be told apart from no
        // answer.
        val callback = ValueCallback<Array<Uri>> { answers += it }

        assertTrue(chrome.onShowFileChooser(webView, callback, params))
        var chooser = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertEquals(listOf(photo), answers.single()!!.toList())

        // The second request reuses the callback; on cancel the activity must still answer, with
        // null, to close the page's request.
        chrome.onShowFileChooser(webView, callback, params)
        chooser = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null)
        assertNull(answers.last())
    }

    @Test
    fun downloadIsEnqueuedAndItsEndToasted() {
        val manager = app.getSystemService(DownloadManager::class.java)
        val listener = shadowOf(webView).downloadListener
        // A blob: URL exists only inside the page, so nothing is handed to DownloadManager.
        listener.onDownloadStart("blob:$server/x", "UA", "attachment; filename=x.pdf", "application/pdf", 10)
        assertEquals(0, shadowOf(manager).requestCount)

        // The filename is decoded and stripped: my%20file_(1).pdf becomes myfile1.pdf, losing the
        // space, underscore and parentheses but keeping the dot.
        listener.onDownloadStart("$server/files/1", "UA", "attachment; filename=my%20file_(1).pdf", "application/pdf", 10)
        // DownloadHelper keeps the enqueued id; the completion broadcast must carry the same id.
        val id = DownloadHelper.downloadId
        val request = shadowOf(manager).getRequest(id)
        assertEquals("myfile1.pdf", shadowOf(request).title)
        assertEquals(Uri.parse("$server/files/1"), shadowOf(request).uri)

        // Marked successful first, so a status query for this id reports success.
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // The broadcast and its toast run on the main looper, which is drained before checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
    }
}
