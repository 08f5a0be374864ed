// Stand-in for play-services-auth-api-phone, which no registry here serves: the SMS retriever's start.
package com.google.android.gms.auth.api.phone

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object SmsRetriever {
    const val SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
    const val EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS"
    const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"
    const val SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND"

    fun getClient(context: Context) = SmsRetrieverClient()
}

/** Waits for the SMS_RETRIEVED broadcast; starting it always succeeds. */
class SmsRetrieverClient {
    fun startSmsRetriever(): Task<Void?> = Tasks.forResult(null)
}
