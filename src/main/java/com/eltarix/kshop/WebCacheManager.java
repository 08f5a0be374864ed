package com.eltarix.kshop;

import java.io.File;

import files.FileUtils;

/**
 * The web pages' cache (the web view's folder in the app's cache), cleared so the pages load afresh.
 */
public final class WebCacheManager {
    private static final WebCacheManager INSTANCE = new WebCacheManager();

    private WebCacheManager() {
    }

    public static WebCacheManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        FileUtils.INSTANCE.clear(new File(KShopApplication.Companion.getAppContext().getCacheDir(), "WebView"));
    }
}
