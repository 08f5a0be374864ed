/*
 * Encodes the text and url parameters separately into Twitter's tweet intent address and views it;
 * the encoding keeps an & or a space in the text from splitting the query.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://twitter?text=&url=: the link posted on Twitter (its post page).
 */
public class TwitterRule extends ActivityRule {
    public TwitterRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "twitter")) {
            return false;
        }
        view("https://twitter.com/intent/tweet?text=" + Uri.encode(param(uri, "text")) + "&url=" + Uri.encode(param(uri, "url")));
        return true;
    }
}
