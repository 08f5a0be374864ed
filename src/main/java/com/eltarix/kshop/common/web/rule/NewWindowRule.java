/*
 * Starts the web screen through IntentUtils.Navigator.startWeb with the url parameter and a type;
 * an empty type parameter falls back to sub, while AppLinkRule passes none.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.eltarix.kshop.common.util.IntentUtils;

/**
 * kshop://newWindow?url=&type=: the link in a new web screen of the line.
 */
public class NewWindowRule extends ActivityRule {
    public NewWindowRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "newWindow")) {
            return false;
        }
        String type = param(uri, "type");
        IntentUtils.Navigator.startWeb(activity, param(uri, "url"), type.isEmpty() ? "sub" : type);
        return true;
    }
}
