package com.eltarix.kshop.core

import android.app.Activity
import android.content.Intent
import android.net.Uri

object ShareHelper {
    /** The messaging app, with [body] written in. */
    fun sms(activity: Activity, body: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body))
        } catch (e: Exception) {
            // no app sends messages
        }
    }
}
