package com.eltarix.kshop.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.kakao.sdk.template.model.Content
import com.kakao.sdk.template.model.FeedTemplate
import com.kakao.sdk.template.model.Link
import kakaoshare.KakaoLinkService
import kakaoshare.KakaoSendCallback

object ShareHelper {
    /** The messaging app, with [body] written in. */
    fun sms(activity: Activity, body: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body))
        } catch (e: Exception) {
            // no app sends messages
        }
    }

    fun sms(activity: Activity, title: String, url: String) = sms(activity, "$title\n$url")

    /** [url] handed to the Facebook app, under the chooser's [title]. */
    fun facebook(activity: Activity, title: String, url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
            .setPackage("com.facebook.katana")
        try {
            activity.startActivity(Intent.createChooser(send, title))
        } catch (e: Exception) {
            // no app takes it
        }
    }

    /** A KakaoTalk feed message: [title] and [description] over [imageUrl], opening [webUrl] or [mobileWebUrl]. */
    fun kakao(activity: Activity, imageUrl: String?, description: String?, title: String, webUrl: String, mobileWebUrl: String) {
        val template = FeedTemplate(Content(title, imageUrl, Link(webUrl, mobileWebUrl), description, null, null), null, null, null, null)
        val sender = KakaoLinkService.instance.value
        sender.api.sendDefault(template).enqueue(KakaoSendCallback({ _, _ -> }, sender, activity, null))
    }
}
