/*
 * Reports success, or failure with an error code and message.
 */
package com.eltarix.kshop.ui.mobilelive.listener

interface CommonCallback {
    fun onSuccess()
    fun onError(errorCode: Int, message: String)
}
