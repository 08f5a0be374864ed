/*
 * Reports a result as an untyped value, or a failure code and message.
 */
package com.eltarix.kshop.ui.mobilelive.listener

interface LiveCallback {
    fun onSuccess(data: Any)
    fun onFailed(code: Int, msg: String)
}
