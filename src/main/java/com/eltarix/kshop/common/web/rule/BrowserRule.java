/*
 * Hands a browser link's url parameter to the inherited view call and returns true once the host
 * matches, so no later rule in the chain sees that link.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://browser?url=: the link in the device's browser.
 */
public class BrowserRule extends ActivityRule {
    public BrowserRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "browser")) {
            return false;
        }
        view(param(uri, "url"));
        return true;
    }
}
