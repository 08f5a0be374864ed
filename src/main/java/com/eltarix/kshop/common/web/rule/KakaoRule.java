package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import extensions.ExtensionsKt;

/**
 * kshop://kakao?url=: the link sent with KakaoTalk, else the market on KakaoTalk.
 */
public class KakaoRule extends ActivityRule {
    public KakaoRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "kakao")) {
            return false;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.kakao.talk")
                .putExtra(Intent.EXTRA_TEXT, param(uri, "url"));
        if (!start(send)) {
            start(ExtensionsKt.getMarketIntent("com.kakao.talk"));
        }
        return true;
    }
}
