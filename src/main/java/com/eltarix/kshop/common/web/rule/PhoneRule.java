/*
 * Prefixes the number parameter with tel: and starts a DIAL intent, which puts the number in the
 * dialer without calling; TelRule does the same for links already in tel: form.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://phone?number=: the dialer, on that number.
 */
public class PhoneRule extends ActivityRule {
    public PhoneRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "phone")) {
            return false;
        }
        start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + param(uri, "number"))));
        return true;
    }
}
