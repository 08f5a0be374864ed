package com.eltarix.kshop.core;

import config.AppConfig;
import extensions.ExtensionsKt;

/**
 * The app's server (AppConfig's choice) and the links built on it.
 */
public final class ServerUrls {
    private ServerUrls() {
    }

    /** The server's address; web: as its pages are reached (the same server here). */
    public static String getBaseUrl(boolean web) {
        return AppConfig.INSTANCE.getBaseUrl();
    }

    /** A page's link (a path or a full URL) on the server with the value at its end. */
    public static String buildUrl(String url, String value) {
        return ExtensionsKt.getOrCompletion(url) + value;
    }
}
