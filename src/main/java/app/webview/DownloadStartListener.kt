/*
 * Receives WebView download requests, copies their details into the owning DownloadHelper and
 * starts the download, asking for storage permission first where needed.
 */
package app.webview

import android.Manifest
import android.os.Build
import android.webkit.DownloadListener
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import logging.AppLogHolder

class DownloadStartListener(val owner: DownloadHelper) : DownloadListener {

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long
    ) {
        AppLogHolder.bridge.logVerbose()
        // Non-network URLs, such as data or blob links, are logged and dropped.
        if (!URLUtil.isNetworkUrl(url)) {
            AppLogHolder.bridge.logVerbose()
            return
        }
        // The fields are filled before either branch below, since startDownload reads them; each
        // !! throws if WebView passed null.
        owner.url = url!!
        owner.userAgent = userAgent!!
        owner.contentDisposition = contentDisposition!!
        owner.mimeType = mimeType!!

        // Below Android 10 writing to the public Downloads folder needs the storage permission
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // On API 29 and up, or once the permission is granted, the download starts at once;
        // otherwise only the permission request is launched here.
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(owner.activity, permissions[0]) != 0) {
            owner.permissionLauncher.launch(permissions)
        } else {
            owner.startDownload()
        }
    }
}
