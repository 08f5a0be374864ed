/*
 * Passes the whole mailto uri, unchanged, as the data of a SENDTO intent, so the mail app reads
 * the address from it; any other scheme returns false.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * mailto: links: the mail app, writing to that address.
 */
public class EmailRule extends ActivityRule {
    public EmailRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!"mailto".equals(uri.getScheme())) {
            return false;
        }
        start(new Intent(Intent.ACTION_SENDTO, uri));
        return true;
    }
}
