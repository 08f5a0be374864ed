package com.eltarix.kshop.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eltarix.kshop.AppSettings;
import com.eltarix.kshop.KShopHomeActivity;
import com.eltarix.kshop.core.AppPreferences;
import com.eltarix.kshop.core.DeviceIdProvider;
import com.eltarix.kshop.ui.activity.KShopWebActivity;

import org.json.JSONObject;

import extensions.ExtensionsKt;
import kotlin.Unit;
import util.CookieHelper;

/**
 * The oldest line's links and screens: a link's parameters, a link opened outside the app, the
 * line's web and home screens, the push agreement and the renewal of the login session.
 */
public final class IntentUtils {
    /** Flags added to each screen the navigator opens (init sets them). */
    private static int navigatorFlags;

    private IntentUtils() {
    }

    public static void init(Context context, int flags) {
        navigatorFlags = flags;
    }

    public static String getParam(Uri uri, String key, String defaultValue) {
        return ExtensionsKt.getQueryParameter(uri, key, defaultValue);
    }

    /** A page path made whole against the server; a full URL stays as it is. */
    public static String toUrl(String url) {
        return ExtensionsKt.getOrCompletion(url);
    }

    /** Opens the link in the app that takes it (browser, market, a scheme's app); false if none does. */
    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (url.startsWith("intent:")) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException | java.net.URISyntaxException e) {
            AppLog.w("IntentUtils", "openUrl : " + url + " : " + e);
            return false;
        }
    }

    /** Sends the push agreement (push and marketing push alike) to the server, which keeps it. */
    public static void updatePushSetting(Context context, boolean enabled) {
        DeviceIdProvider.INSTANCE.setPush(context, enabled, enabled, ok -> {
            AppLog.info("IntentUtils", "updatePushSetting " + enabled + " : " + ok);
            return Unit.INSTANCE;
        });
    }

    /** The line's screens: its web screen on a link (of a view type), and its home. */
    public static final class Navigator {
        private Navigator() {
        }

        public static void openUrl(Context context, String url, String viewType) {
            openUrl(context, url, viewType, true, false);
        }

        /** The web screen on the link, with or without its action bar; clearTop reuses an open one. */
        public static void openUrl(Context context, String url, String viewType, boolean isActionbar, boolean clearTop) {
            Intent intent = KShopWebActivity.createIntent(context, toUrl(url), viewType, isActionbar);
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            openIntent(context, intent);
        }

        public static void startWeb(Context context, String url, String viewType) {
            openUrl(context, url, viewType);
        }

        public static void startWebWithOptions(Context context, String url, String viewType, boolean isActionbar, boolean clearTop) {
            openUrl(context, url, viewType, isActionbar, clearTop);
        }

        /** The home screen on its home tab, over the screens above it. */
        public static void startMain(Context context) {
            openIntent(context, new Intent(context, KShopHomeActivity.class).putExtra("TAB_INDEX", 1)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }

        public static void goHome(Context context) {
            startMain(context);
        }

        public static void openIntent(Context context, Intent intent) {
            intent.addFlags(navigatorFlags);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /** A link a screen opens in the line's web screen. */
    public static final class LinkOpener {
        private LinkOpener() {
        }

        public static void open(Context context, String url, String viewType, boolean isActionbar, boolean clearTop) {
            Navigator.openUrl(context, url, viewType, isActionbar, clearTop);
        }
    }

    /**
     * Renews the login session (member code and cookie session) with the server; the new session
     * and its expiry are kept. The callback runs on the main thread.
     */
    public static final class AuthChecker {
        public interface Callback {
            void onSuccess();

            void onFailure();
        }

        private AuthChecker() {
        }

        public static void check(Context context, final Callback callback) {
            final AppPreferences prefs = AppPreferences.getInstance();
            final String mc = prefs.getMemberCode();
            final String cs = prefs.getCookieSession();
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                boolean renewed = false;
                try {
                    JSONObject data = new JSONObject(AppSettings.post("/custord/api/session/renew",
                            "mc", TextUtils.isEmpty(mc) ? "" : mc, "cs", TextUtils.isEmpty(cs) ? "" : cs)).optJSONObject("data");
                    if (data != null) {
                        prefs.setMemberCode(data.optString("mc"));
                        prefs.setCookieSession(data.optString("cs"));
                        prefs.setExpires(data.optLong("expires"));
                        renewed = true;
                    }
                } catch (Exception e) {
                    AppLog.w("IntentUtils", "AuthChecker : " + e);
                }
                final boolean success = renewed;
                main.post(() -> {
                    if (success) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                });
            }).start();
        }
    }

    /** Sizes in dp as pixels. */
    public static final class dimen {
        private dimen() {
        }

        public static int toPx(int dp) {
            return CookieHelper.INSTANCE.dpToPixel(dp);
        }
    }
}
