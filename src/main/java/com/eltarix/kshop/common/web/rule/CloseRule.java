/*
 * Finishes the hosting activity on a close link and returns true so the chain stops; a link with
 * any other host falls through with false.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://close: the screen closes.
 */
public class CloseRule extends ActivityRule {
    public CloseRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "close")) {
            return false;
        }
        activity.finish();
        return true;
    }
}
