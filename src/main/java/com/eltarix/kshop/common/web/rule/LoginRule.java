package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://login?param=Y|N: the page logged in; the home screen is told (Y: to its home tab).
 */
public class LoginRule extends ActivityRule {
    public LoginRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "login")) {
            return false;
        }
        broadcast("com.eltarix.kshop.action.LOGIN_RESULT", param(uri, "param"));
        return true;
    }
}
