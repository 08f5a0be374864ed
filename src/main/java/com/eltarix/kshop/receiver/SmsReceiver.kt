/*
 * Listens for SMS Retriever broadcasts and acts only when the retrieval status is SUCCESS. It
 * takes the first run of six digits from the message text and sends it as an "SMS_CODE" broadcast
 * limited to this app. The digits go in an extra that is also keyed "SMS_CODE". Any other status,
 * or a message without six digits, sends nothing.
 */
package com.eltarix.kshop.receiver

import logging.Logger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import java.util.regex.Pattern

class SmsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Extracts a six-digit code from a retrieved SMS and rebroadcasts it within the app.

        if (intent?.action == "com.google.android.gms.auth.api.phone.SMS_RETRIEVED") {
            val extras = intent?.extras
            val status = extras?.get(SmsRetriever.EXTRA_STATUS)
            Logger.d("SMS status : $status")

            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action) {
                val extras = intent?.extras
                val status = extras!![SmsRetriever.EXTRA_STATUS] as Status?
                when (status?.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // Get SMS message contents
                        val message = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String
                        // Matches the first run of six consecutive digits. For "code 1234567" the
                        // match is "123456", because find stops at the earliest position that
                        // fits.
                        val pattern = Pattern.compile("\\d{6}")
                        val matcher = pattern.matcher(message)
                        matcher.find()
                        try {
                            // group(0) throws when find matched nothing, so a message without six
                            // digits ends in the catch and no broadcast is sent.
                            val code_data = matcher.group(0)
                            context?.let {
                                val intent = Intent("SMS_CODE")
                                intent.putExtra(
                                    "SMS_CODE",
                                    code_data
                                ) //key: value
                                // Limits delivery of the code broadcast to receivers inside this
                                // app's own package.
                                intent.setPackage(it.packageName)
                                it?.sendBroadcast(intent)
                            }
                        } catch (e: Exception) { }
                    }
                    else -> {
                    }
                }
            }
        }

    }

}
