package com.eltarix.kshop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.eltarix.kshop.common.network.response.CustomerBean;
import com.eltarix.kshop.common.util.AppLog;
import com.eltarix.kshop.common.network.response.IntroResponse;
import com.eltarix.kshop.common.network.response.UiResponse;
import com.eltarix.kshop.core.AppPreferences;
import com.google.gson.Gson;

import java.io.IOException;

import config.AppConfig;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The oldest line's data as the app's server (AppConfig's) last gave it: the intro (its alert,
 * popups and the logged-in customer) and the ui (tabs, drawer menu, page links). The intro's splash
 * step loads both; the login is the session kept in AppPreferences.
 */
public final class AppSettings {
    public interface LoadCallback {
        void onLoaded(boolean success);
    }

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static IntroResponse introResponse;
    private static UiResponse uiResponse;

    private AppSettings() {
    }

    public static IntroResponse getIntroResponse(Context context) {
        return introResponse;
    }

    public static UiResponse getUiResponse(Context context) {
        return uiResponse;
    }

    public static UiResponse getConfig(Context context) {
        return uiResponse;
    }

    public static CustomerBean getCustomer(Context context) {
        return introResponse == null || introResponse.data == null ? null : introResponse.data.customer;
    }

    public static boolean isLoggedIn(Context context) {
        AppPreferences prefs = AppPreferences.getInstance();
        return !TextUtils.isEmpty(prefs.getMemberCode()) && !TextUtils.isEmpty(prefs.getCookieSession());
    }

    /** Forgets what the server gave, so the next load asks again. */
    public static void clear() {
        introResponse = null;
        uiResponse = null;
    }

    /** Asks the server for the intro and the ui, off the main thread; the callback runs on it. */
    public static void load(final LoadCallback callback) {
        final String version = AppConfig.INSTANCE.getAppVersion();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    Gson gson = new Gson();
                    IntroResponse intro = gson.fromJson(post("/display/api/app/init/intro", "appVersion", version, "os", "aos"), IntroResponse.class);
                    UiResponse ui = gson.fromJson(post("/display/api/app/init/ui", "appVersion", version, "os", "aos"), UiResponse.class);
                    if (intro != null && intro.data != null && ui != null && ui.data != null) {
                        introResponse = intro;
                        uiResponse = ui;
                        success = true;
                    }
                } catch (IOException | RuntimeException e) {
                    AppLog.e("AppSettings", "load failed : " + e);
                }
                final boolean result = success;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(result);
                    }
                });
            }
        }).start();
    }

    /** POSTs a form to the server with the web session's cookies; the answer's body, or an IOException. */
    public static String post(String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(AppConfig.INSTANCE.getApiBaseUrl() + path).post(body.build());
        String cookie = CookieManager.getInstance().getCookie(AppConfig.INSTANCE.getCookieUrl());
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + path);
            }
            return response.body().string();
        }
    }
}
