package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.eltarix.kshop.core.ShareHelper;

/**
 * sms: links: the messaging app with the link's body, as the Kotlin line's pages send them
 * (ShareHelper).
 */
public class SmsRule extends ActivityRule {
    public SmsRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!"sms".equals(uri.getScheme())) {
            return false;
        }
        ShareHelper.INSTANCE.sms(activity, param(uri, "body"));
        return true;
    }
}
