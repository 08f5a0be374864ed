package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.eltarix.kshop.common.util.IntentUtils;
import config.AppConfig;

/**
 * A link of the app's own pages that came from outside a page opens in the line's web screen;
 * in a page it loads there.
 */
public class AppLinkRule extends ActivityRule {
    public AppLinkRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        String scheme = uri.getScheme();
        if (view != null || !("http".equals(scheme) || "https".equals(scheme))
                || !uri.toString().startsWith(AppConfig.INSTANCE.getBaseUrl())) {
            return false;
        }
        IntentUtils.Navigator.startWeb(activity, uri.toString(), "none");
        return true;
    }
}
