package com.eltarix.kshop.common.web.rule;

import android.net.Uri;
import android.webkit.WebView;

/**
 * One rule of a link chain: it handles a link (returns true) or passes it on (false). A rule
 * overrides handleUrl or handle; the chain asks handle. The web view is null for a link that came
 * from outside a page.
 */
public abstract class UrlRule {
    public boolean handleUrl(WebView view, Uri uri) {
        return false;
    }

    public boolean handle(WebView view, Uri uri) {
        return handleUrl(view, uri);
    }
}
