/*
 * Opens KShopSingleWebActivity on a kakaopay link's url parameter, through its createIntent with
 * an empty string as the second argument and true as the last, and takes the link.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.eltarix.kshop.ui.activity.KShopSingleWebActivity;

/**
 * kshop://kakaopay?url=: the payment page in the line's pay web screen.
 */
public class KakaoPayRule extends ActivityRule {
    public KakaoPayRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "kakaopay")) {
            return false;
        }
        activity.startActivity(KShopSingleWebActivity.createIntent(activity, "", param(uri, "url"), true));
        return true;
    }
}
