/*
 * Passes goWeb and goHome links, with the activity and the web view, to a new DeepLinkHandler on
 * each call; any other link is left to later rules by returning false.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import v4.DeepLinkHandler;

/**
 * kshop://goWeb?url= and kshop://goHome, as the app's link handler (v4.DeepLinkHandler) opens them.
 */
public class KShopSchemeRule extends ActivityRule {
    public KShopSchemeRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "goWeb") && !isKShop(uri, "goHome")) {
            return false;
        }
        new DeepLinkHandler().handleUrl(activity, view, uri);
        return true;
    }
}
