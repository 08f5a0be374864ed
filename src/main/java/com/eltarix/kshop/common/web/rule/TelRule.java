/*
 * Starts a DIAL intent on the tel: link itself, so the number reaches the dialer unchanged and is
 * shown there without placing the call; other schemes return false.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * tel: links: the dialer, on that number.
 */
public class TelRule extends ActivityRule {
    public TelRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!"tel".equals(uri.getScheme())) {
            return false;
        }
        start(new Intent(Intent.ACTION_DIAL, uri));
        return true;
    }
}
