/*
 * Passes the id parameter to ExtensionsKt.getMarketIntent and starts the result; PayAppRule and
 * IntentSchemeRule use the same helper for their fallbacks.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import extensions.ExtensionsKt;

/**
 * kshop://market?id=: the app market, on that app.
 */
public class MarketRule extends ActivityRule {
    public MarketRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "market")) {
            return false;
        }
        start(ExtensionsKt.getMarketIntent(param(uri, "id")));
        return true;
    }
}
