package com.eltarix.kshop.common.web.rule;

import android.net.Uri;
import android.webkit.WebView;

/**
 * about: links (a blank page) are taken and not loaded.
 */
public class DefaultUrlRule extends UrlRule {
    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        return "about".equals(uri.getScheme());
    }
}
