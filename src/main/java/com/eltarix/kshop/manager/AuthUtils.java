package com.eltarix.kshop.manager;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.eltarix.kshop.core.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import config.AppConfig;

/**
 * The oldest line's login session: the member code ("mc") and cookie session ("cs") cookies the
 * server's pages set, kept in AppPreferences with their expiry.
 */
public final class AuthUtils {
    private AuthUtils() {
    }

    /** Whether the web session holds a login (both cookies). */
    public static boolean isSessionValid() {
        return !TextUtils.isEmpty(cookie("mc")) && !TextUtils.isEmpty(cookie("cs"));
    }

    /** Whether the kept session has expired and must be renewed. */
    public static boolean isNeedUpdate() {
        return AppPreferences.getInstance().getExpires() <= System.currentTimeMillis();
    }

    /** Keeps the web session's login: the cookies of those names (the expiry in milliseconds). */
    public static void saveSession(String memberCodeName, String cookieSessionName, String expiresName) {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setMemberCode(cookie(memberCodeName));
        prefs.setCookieSession(cookie(cookieSessionName));
        String expires = cookie(expiresName);
        prefs.setExpires(TextUtils.isEmpty(expires) ? 0L : Long.parseLong(expires));
    }

    public static String formatExpires(long expires) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date(expires));
    }

    /** A cookie of the server's pages, or null. */
    static String cookie(String name) {
        String cookies = CookieManager.getInstance().getCookie(AppConfig.INSTANCE.getCookieUrl());
        if (cookies == null) {
            return null;
        }
        for (String pair : cookies.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return kv[1];
            }
        }
        return null;
    }
}
