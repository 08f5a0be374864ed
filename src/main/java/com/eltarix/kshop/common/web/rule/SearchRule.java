/*
 * Reads the search address from AppSettings' stored UI response, appends &app=1 as is, and opens
 * it through IntentUtils.Navigator.openUrl with type search; the link's own parameters are not
 * read.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.eltarix.kshop.AppSettings;
import com.eltarix.kshop.common.util.IntentUtils;

/**
 * kshop://search: the search page, in the line's web screen.
 */
public class SearchRule extends ActivityRule {
    public SearchRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "search")) {
            return false;
        }
        IntentUtils.Navigator.openUrl(activity, AppSettings.getUiResponse(activity).data.url.search + "&app=1", "search", false, false);
        return true;
    }
}
