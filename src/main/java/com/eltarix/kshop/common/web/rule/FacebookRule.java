package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://facebook?url=: the link shared on Facebook (its share page).
 */
public class FacebookRule extends ActivityRule {
    public FacebookRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "facebook")) {
            return false;
        }
        view("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(param(uri, "url")));
        return true;
    }
}
