package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://logout?param=Y|N: the page logged out; the home screen is told (Y: to its home tab).
 */
public class LogoutRule extends ActivityRule {
    public LogoutRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "logout")) {
            return false;
        }
        broadcast("com.eltarix.kshop.action.LOGOUT_RESULT_FROM_WEB", param(uri, "param"));
        return true;
    }
}
