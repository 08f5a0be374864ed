// Stands in for the Facebook SDK's share dialog (facebook-share is not served; Facebook can't be
// reached): a shared link is kept in memory, in order, and the share's result comes back through
// the callback manager as the dialog's result would.
package com.facebook.share.widget

import android.app.Activity
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent

class ShareDialog(fragment: Fragment) {
    val requestCode = REQUEST_CODE
    private var callbackManager: CallbackManager? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Sharer.Result>) {
        this.callbackManager = callbackManager
        callbackManager.registerCallback(requestCode) { resultCode, data ->
            when (resultCode) {
                Activity.RESULT_OK -> callback.onSuccess(Sharer.Result(data?.getStringExtra(POST_ID)))
                Activity.RESULT_CANCELED -> callback.onCancel()
                else -> callback.onError(FacebookException("share failed: $resultCode"))
            }
        }
    }

    fun show(content: ShareLinkContent) {
        if (content.contentUrl == null) {
            callbackManager?.onActivityResult(requestCode, RESULT_ERROR, null)
            return
        }
        shared += content
        val post = android.content.Intent().putExtra(POST_ID, "post-${shared.size}")
        callbackManager?.onActivityResult(requestCode, Activity.RESULT_OK, post)
    }

    companion object {
        private const val REQUEST_CODE = 1001
        private const val RESULT_ERROR = Activity.RESULT_FIRST_USER
        private const val POST_ID = "post_id"

        /** Each link shared, in order. */
        val shared = ArrayList<ShareLinkContent>()
    }
}
