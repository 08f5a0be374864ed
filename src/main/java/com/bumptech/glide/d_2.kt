package com.bumptech.glide

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver

/** Two static helpers. */
abstract class d_2 {
    companion object {
        /** Whether a deep link carries its target in a "url" query parameter. */
        @JvmStatic
        fun v(uri: Uri): Boolean = uri.isHierarchical && uri.getQueryParameter("url") != null

        /** The KakaoTalk login intent; the result comes back through [resultReceiver]. */
        @JvmStatic
        fun I(
            context: Context,
            requestCode: Int,
            clientId: String,
            redirectUri: String,
            kaHeader: String,
            extras: Bundle,
            resultReceiver: ResultReceiver,
        ): Intent = Intent("com.kakao.talk.intent.action.CAPRI_LOGGED_IN_ACTIVITY")
            .addCategory(Intent.CATEGORY_DEFAULT)
            .putExtra("com.kakao.sdk.talk.appKey", clientId)
            .putExtra("com.kakao.sdk.talk.redirectUri", redirectUri)
            .putExtra("com.kakao.sdk.talk.kaHeader", kaHeader)
            .putExtra("com.kakao.sdk.talk.extraparams", extras)
            .putExtra("key.request.code", requestCode)
            .putExtra("key.result.receiver", resultReceiver)
    }
}
