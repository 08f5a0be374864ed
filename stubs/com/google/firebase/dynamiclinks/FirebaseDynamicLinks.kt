// Stands in for Firebase Dynamic Links (firebase-dynamic-links is not served here): a link of the long
// form (?link=...&amv=...) is read from the intent; a short one needs the service and finds nothing.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {
    /** The intent's dynamic link, or null (an intent without one). */
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> {
        val link = intent?.data?.takeIf { it.isHierarchical }?.getQueryParameter("link")
            ?: return Tasks.forResult(null)
        val amv = intent.data?.getQueryParameter("amv")?.toIntOrNull() ?: 0
        return Tasks.forResult(PendingDynamicLinkData(Uri.parse(link), amv))
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** A found dynamic link: its deep link and the least app version code it needs (0: any). */
class PendingDynamicLinkData(val link: Uri?, val minimumAppVersion: Int)
