/*
 * Receives chat outcomes: send errors with a nullable message, send success, and incoming user or
 * admin messages, each separately.
 */
package com.eltarix.kshop.ui.mobilelive.listener

import com.eltarix.kshop.model.livemobile.message.AdminMessage
import com.eltarix.kshop.model.livemobile.message.BaseMessage

interface MessageCallback {
    fun onSendError(errorCode:Int, errorMsg: String?)
    fun onSuccess(message: BaseMessage)
    fun onUserMessage(message: BaseMessage)
    fun onAdminMessage(adminMsg: AdminMessage)
}
