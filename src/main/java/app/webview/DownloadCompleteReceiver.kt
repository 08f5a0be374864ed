/*
 * Reacts to the system's download-complete broadcast for the one download that DownloadHelper last
 * enqueued. It looks up that download's final status, shows a toast on success and logs on
 * failure.
 */
package app.webview

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.widget.Toast
import logging.AppLogHolder

class DownloadCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val download = intent.getLongExtra("extra_download_id", -1)
        // A broadcast passes three checks: the id extra exists, it equals the latest
        // DownloadHelper.downloadId, and the action matches. Any other download is ignored,
        // including an earlier one from this app.
        if (download != -1L && download == DownloadHelper.downloadId &&
            "android.intent.action.DOWNLOAD_COMPLETE" == intent.action
        ) {
            val query = DownloadManager.Query().setFilterById(download)
            val cursor: Cursor = DownloadHelper.downloadManager.query(query)
            if (cursor.moveToFirst()) {
                val columnStatusIndex = cursor.getColumnIndex("status")
                val columnReasonIndex = cursor.getColumnIndex("reason")
                val status = cursor.getInt(columnStatusIndex)
                val reason = cursor.getInt(columnReasonIndex)
                when (status) {
                    8 -> {
                        // STATUS_SUCCESSFUL
                        Toast.makeText(context, "다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show()
                    }
                    16 -> {
                        // STATUS_FAILED
                        AppLogHolder.bridge.logVerbose()
                    }
                }
            }
            // The cursor is closed for both outcomes; an empty result only skips the status check.
            cursor.close()
        }
    }
}
