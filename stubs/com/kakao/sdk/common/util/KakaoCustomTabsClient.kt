// Stands in for the Kakao SDK's custom tab opener (v2-common is not served): opens a page in the
// default browser, or in any browser.
package com.kakao.sdk.common.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object KakaoCustomTabsClient {
    fun openWithDefault(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            ?: throw UnsupportedOperationException("no default browser")
        context.startActivity(intent)
    }

    fun open(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (context.packageManager.queryIntentActivities(intent, 0).isEmpty()) throw ActivityNotFoundException("no browser")
        context.startActivity(intent)
    }
}
