// Stands in for the Kakao SDK's share client (v2-share is not served): a feed message is kept in
// memory, with the share's other stand-in (kakaoshare.KakaoLinkService.sent), and handed to
// KakaoTalk by an intent when KakaoTalk is installed.
package com.kakao.sdk.share

import android.content.Context
import android.content.Intent
import com.kakao.sdk.share.model.SharingResult
import com.kakao.sdk.template.model.FeedTemplate
import kakaoshare.KakaoLinkService

class ShareClient {
    fun isKakaoTalkSharingAvailable(context: Context): Boolean =
        context.packageManager.getLaunchIntentForPackage(TALK_PACKAGE) != null

    fun shareDefault(
        context: Context,
        template: FeedTemplate,
        serverCallbackArgs: Map<String, String>?,
        callback: (SharingResult?, Throwable?) -> Unit,
    ) {
        if (!isKakaoTalkSharingAvailable(context)) {
            callback(null, IllegalStateException("KakaoTalk is not installed"))
            return
        }
        KakaoLinkService.instance.value.sent += template
        val intent = Intent(Intent.ACTION_SEND).setPackage(TALK_PACKAGE).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, template.content.title + "\n" + (template.content.link.webUrl ?: ""))
        callback(SharingResult(intent, serverCallbackArgs ?: emptyMap(), emptyMap()), null)
    }

    companion object {
        private const val TALK_PACKAGE = "com.kakao.talk"
        val instance by lazy { ShareClient() }
    }
}
