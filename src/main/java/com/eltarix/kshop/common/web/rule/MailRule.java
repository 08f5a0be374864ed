package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://mail?address=&subject=: the mail app, writing to that address.
 */
public class MailRule extends ActivityRule {
    public MailRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "mail")) {
            return false;
        }
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + param(uri, "address")))
                .putExtra(Intent.EXTRA_SUBJECT, param(uri, "subject")));
        return true;
    }
}
