package com.eltarix.kshop.common.web;

import android.net.Uri;
import android.webkit.WebView;

import com.eltarix.kshop.common.web.rule.UrlRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a link to the first of its rules that handles it; a link that none handles is a
 * DispatchException.
 */
public class IntentDispatchHelper {

    public static class DispatchException extends RuntimeException {
        DispatchException(Uri uri) {
            super("no rule handles " + uri);
        }
    }

    private final List<UrlRule> rules = new ArrayList<>();

    public IntentDispatchHelper addRule(UrlRule rule) {
        rules.add(rule);
        return this;
    }

    public void dispatch(WebView view, Uri uri) {
        for (UrlRule rule : rules) {
            if (rule.handle(view, uri)) {
                return;
            }
        }
        throw new DispatchException(uri);
    }
}
