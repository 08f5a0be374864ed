// Stands in for the Kakao SDK's web sharer (v2-share is not served; Kakao's pages can't be
// reached): without KakaoTalk the message is kept in memory (kakaoshare.KakaoLinkService.sent) and
// the browser opens its link.
package com.kakao.sdk.share

import android.net.Uri
import com.kakao.sdk.template.model.FeedTemplate
import kakaoshare.KakaoLinkService

class WebSharerClient {
    fun makeDefaultUrl(template: FeedTemplate): Uri {
        KakaoLinkService.instance.value.sent += template
        return Uri.parse(template.content.link.webUrl ?: template.content.link.mobileWebUrl ?: "")
    }

    companion object {
        val instance by lazy { WebSharerClient() }
    }
}
