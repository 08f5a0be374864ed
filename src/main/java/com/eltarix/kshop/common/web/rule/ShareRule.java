/*
 * Builds a plain-text SEND intent from a share link, with the title parameter as its subject and
 * the url parameter as the shared text.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://share?title=&url=: the device's share sheet with the title and link.
 */
public class ShareRule extends ActivityRule {
    public ShareRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "share")) {
            return false;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, param(uri, "title"))
                .putExtra(Intent.EXTRA_TEXT, param(uri, "url"));
        // createChooser shows the app picker on each share, with the title parameter as its
        // heading, rather than letting a default share app open directly.
        start(Intent.createChooser(send, param(uri, "title")));
        return true;
    }
}
