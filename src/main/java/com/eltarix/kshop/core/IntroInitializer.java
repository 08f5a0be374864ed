package com.eltarix.kshop.core;

import android.content.Context;
import android.webkit.CookieManager;

import com.eltarix.kshop.AppSettings;

/**
 * Readies the oldest line's intro: the server's data is asked for afresh by its splash step, and
 * the web session keeps cookies.
 */
public class IntroInitializer {
    public void initialize(Context context) {
        AppSettings.clear();
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
