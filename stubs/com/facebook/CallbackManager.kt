// Stands in for the Facebook SDK (facebook-share is not served): the results of its screens,
// handed to the callback registered for their request code.
package com.facebook

import android.content.Intent

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /** Registers what handles the results of [requestCode]. */
    fun registerCallback(requestCode: Int, handler: (Int, Intent?) -> Unit)

    object Factory {
        fun create(): CallbackManager = object : CallbackManager {
            private val handlers = HashMap<Int, (Int, Intent?) -> Unit>()

            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
                handlers[requestCode]?.invoke(resultCode, data) != null

            override fun registerCallback(requestCode: Int, handler: (Int, Intent?) -> Unit) {
                handlers[requestCode] = handler
            }
        }
    }
}

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

class FacebookException(message: String?) : RuntimeException(message)
