/*
 * Receives broadcast events by kind: system text, notice data, quiz data and general event
 * messages, each through its own method.
 */
package com.eltarix.kshop.ui.mobilelive.listener

import com.eltarix.kshop.model.livemobile.message.EventMessage
import com.eltarix.kshop.model.livemobile.message.NoticeData
import com.eltarix.kshop.model.livemobile.message.QuizData

interface EventCallback {
    fun onSystemMessage(message: String) // system 메시지
    fun onNoticeMessage(noticeAction: NoticeData)
    fun onQuizMessage(quiz: QuizData)

    fun onEventMessage(eventItem: EventMessage)
}
