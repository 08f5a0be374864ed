/*
 * Builds an intent for FollowChannelHandlerActivity that carries the result receiver and full URI
 * inside one bundle under key.bundle, with FLAG_ACTIVITY_NEW_TASK so a non-activity context can
 * start it.
 */
package com.kakao.sdk.talk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver

/**
 * @hide
 */
internal object IntentFactory {
    fun followChannel(context: Context, resultReceiver: ResultReceiver, fullUri: Uri): Intent {
        return Intent(context, FollowChannelHandlerActivity::class.java)
            .putExtra("key.bundle", Bundle().apply {
                putParcelable("key.result.receiver", resultReceiver)
                putParcelable("key.full_authorize_uri", fullUri)
            }).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
