/*
 * Holds the details of a WebView download request and turns them into a DownloadManager job saved
 * to the public Downloads folder. DownloadStartListener fills the four lateinit fields, then calls
 * startDownload, either directly or through the permission request. The companion keeps the
 * enqueued id that DownloadCompleteReceiver matches against.
 */
package app.webview

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.H_2
import app.ui.handlers.registerForActivityResult
import base.AppContext
import com.eltarix.kshop.R
import com.eltarix.kshop.webview.MyWebView
import io.sentry.util.k_2
import java.net.URLDecoder
import kotlin.text.Regex

class DownloadHelper(val webView: MyWebView, val activity: AppContext) {

    /**
     * All four must be set before startDownload reads them, or it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var url: String
    lateinit var contentDisposition: String
    lateinit var mimeType: String
    lateinit var userAgent: String

    val permissionLauncher: ActivityResultLauncher<Any> =
        activity.registerForActivityResult(k_2(7, this), H_2(1))

    val downloadListener = DownloadStartListener(this)

    fun startDownload() {
        val downloadUrl = url
        val disposition = contentDisposition
        var fileName = webView.context.getString(R.string.request_permission)
        try {
            // Example: attachment; filename=my%20file(1).pdf decodes and loses its prefix to give
            // my file(1).pdf, and the filter below reduces that to myfile1.pdf. An empty name
            // falls back to the URL's last path segment.
            fileName = URLDecoder.decode(disposition, "UTF-8")
            fileName = fileName.replace("attachment; filename=", "")
            if (TextUtils.isEmpty(fileName)) {
                val slashIdx = downloadUrl.lastIndexOf('/') + 1
                fileName = downloadUrl.substring(slashIdx)
            }
            fileName = Regex("[^a-zA-Z0-9.\\-]").replace(fileName, "")
        } catch (e: Exception) {
            // keep the file name built so far
        }

        val request = DownloadManager.Request(Uri.parse(url))
        request.setMimeType(mimeType)
        request.addRequestHeader("User-Agent", userAgent)
        request.setDescription("Downloading File")
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        request.setTitle(fileName)
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(1)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

        downloadId = downloadManager.enqueue(request)
    }

    companion object {
        /**
         * Only the latest enqueue is kept, so a second download replaces the id the receiver waits
         * for; -1 means none yet.
         */
        var downloadId: Long = -1L
        /**
         * Must be assigned before startDownload reaches enqueue.
         */
        lateinit var downloadManager: DownloadManager
        val completeReceiver = DownloadCompleteReceiver()
    }
}
