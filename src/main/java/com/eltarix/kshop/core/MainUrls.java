package com.eltarix.kshop.core;

import android.text.TextUtils;

import config.AppConfig;

/**
 * The oldest line's home page and the scripts the app runs in its pages (appSchemExe, as the
 * Kotlin line's JsCallbackMessages calls them).
 */
public final class MainUrls {
    private MainUrls() {
    }

    public static String getMainUrl() {
        return AppConfig.INSTANCE.getHomeUrl();
    }

    /** The page is left (its tab, the drawer over it, the app in the background). */
    public static String getReloadScript() {
        return "appSchemExe.reload();";
    }

    public static String getResumeScript() {
        return "appSchemExe.resume();";
    }

    public static String getLoginScript() {
        return "appSchemExe.login();";
    }

    public static String getLogoutScript() {
        return "appSchemExe.logout();";
    }

    /** The page became the selected tab. */
    public static String getTabScript(int position) {
        return "appSchemExe.tab(" + position + ");";
    }

    /** The page's own callback a screen was opened with; none gives an empty script. */
    public static String getCallbackScript(String callback) {
        return TextUtils.isEmpty(callback) ? "" : callback + "();";
    }
}
