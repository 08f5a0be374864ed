/*
 * Gathers a kakao link's image, description, title and url parameters and hands them to
 * ShareHelper's kakao call, with the url passed in both of the last two argument places.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.eltarix.kshop.core.ShareHelper;

/**
 * kshop://kakao?title=&description=&image=&url=: the link sent as a KakaoTalk message (ShareHelper).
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
        String url = param(uri, "url");
        ShareHelper.INSTANCE.kakao(activity, param(uri, "image"), param(uri, "description"), param(uri, "title"), url, url);
        return true;
    }
}
