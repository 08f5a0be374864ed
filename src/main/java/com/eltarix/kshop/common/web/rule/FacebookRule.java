/*
 * Reads a facebook link's title and url parameters and passes them, with the activity, to
 * ShareHelper's facebook call; the link is taken whatever that call does.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.eltarix.kshop.core.ShareHelper;

/**
 * kshop://facebook?title=&url=: the link handed to the Facebook app (ShareHelper).
 */
public class FacebookRule extends ActivityRule {
    public FacebookRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "facebook")) {
            return false;
        }
        ShareHelper.INSTANCE.facebook(activity, param(uri, "title"), param(uri, "url"));
        return true;
    }
}
