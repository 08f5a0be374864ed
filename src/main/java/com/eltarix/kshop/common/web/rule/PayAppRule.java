package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import extensions.ExtensionsKt;

/**
 * The card and bank apps' links of a payment page (ISP, bank pay): the app, else the market on it.
 */
public class PayAppRule extends ActivityRule {
    public PayAppRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        String market;
        if ("ispmobile".equals(uri.getScheme())) {
            market = "kvp.jjy.MispAndroid320";
        } else if ("kftc-bankpay".equals(uri.getScheme())) {
            market = "com.kftc.bankpay.android";
        } else {
            return false;
        }
        if (!view(uri.toString())) {
            start(ExtensionsKt.getMarketIntent(market));
        }
        return true;
    }
}
