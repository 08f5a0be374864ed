package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://cart?param=N: the cart now holds N; the home screen's cart badge is told (not without N).
 */
public class CartRule extends ActivityRule {
    public CartRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "cart")) {
            return false;
        }
        // A link without a number has no count to tell.
        String count = param(uri, "param");
        if (count.matches("\\d+")) {
            broadcast("com.eltarix.kshop.action.CART_BADGE_UPDATE", count);
        }
        return true;
    }
}
