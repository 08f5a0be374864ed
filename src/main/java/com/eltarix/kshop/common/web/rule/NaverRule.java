/*
 * Encodes the url parameter into Naver's shareView address and views it; the encoding turns a
 * space, & or slash into percent form, so the link stays one parameter.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://naver?url=: the link shared on Naver (its share page).
 */
public class NaverRule extends ActivityRule {
    public NaverRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "naver")) {
            return false;
        }
        view("https://share.naver.com/web/shareView?url=" + Uri.encode(param(uri, "url")));
        return true;
    }
}
