/*
 * On a granted permission result, queues the url with the system DownloadManager into the public
 * Downloads folder and shows a toast. In both outcomes, the fragment's web view is then reloaded
 * if it exists.
 */
package com.eltarix.kshop.ui.component

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import extensions.queryParameter
import java.io.File

class DownloadFileAction(private val url: String, private val fragment: WebViewFragment) : (Boolean) -> Unit? {
    override fun invoke(granted: Boolean): Unit? {
        val unit: Unit?
        if (granted) {
            val request = DownloadManager.Request(Uri.parse(url))
            // The saved name is taken from the sourcFlNm query parameter of the url.
            val flNm = fileNameOf(Uri.parse(url).queryParameter("sourcFlNm"))
            request.setDescription("Download file...")
            request.setTitle(flNm)
            request.allowScanningByMediaScanner()
            val systemService = fragment.requireActivity().getSystemService("download") as DownloadManager
            // Value 1 keeps the notification visible after the download completes.
            request.setNotificationVisibility(1)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, flNm)
            systemService.enqueue(request)
            Toast.makeText(
                fragment.context,
                "파일 다운로드를 시작하였습니다...",
                Toast.LENGTH_SHORT
            ).show()
            unit = fragment.webView?.reload()
        } else {
            unit = fragment.webView?.reload()
        }
        return unit
    }

    /**
     * Keeps only the last path segment, so "dir/a.pdf" becomes "a.pdf". Missing, empty, "." or
     * ".." names fall back to the current time in milliseconds.
     */
    private fun fileNameOf(name: String?): String {
        val base = name?.let { File(it).name }
        return if (base.isNullOrEmpty() || base == "." || base == "..") System.currentTimeMillis().toString() else base
    }
}
