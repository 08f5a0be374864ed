package com.eltarix.kshop.common.web;

import android.webkit.WebView;

import extensions.ExtensionsKt;

/**
 * A page's settings (script, storage, zoom, cookies), as the Kotlin line's web views have them.
 */
public final class WebViewSetup {
    private WebViewSetup() {
    }

    public static void configure(WebView webView) {
        ExtensionsKt.defaults(webView);
    }

    public static void apply(WebView webView) {
        configure(webView);
    }
}
