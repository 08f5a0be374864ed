package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://payment?result=Y|N&url=: the payment page is done; the screen answers (OK for Y,
 * with the url as "load_url") and closes.
 */
public class PaymentRule extends ActivityRule {
    public PaymentRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "payment")) {
            return false;
        }
        activity.setResult("Y".equals(param(uri, "result")) ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().putExtra("load_url", param(uri, "url")));
        activity.finish();
        return true;
    }
}
