package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.eltarix.kshop.common.util.IntentUtils;

/**
 * A rule that acts for a screen: the app's own links are kshop://HOST?params.
 */
abstract class ActivityRule extends UrlRule {
    protected final Activity activity;

    ActivityRule(Activity activity) {
        this.activity = activity;
    }

    static boolean isKShop(Uri uri, String host) {
        return "kshop".equals(uri.getScheme()) && host.equals(uri.getHost());
    }

    static String param(Uri uri, String key) {
        return IntentUtils.getParam(uri, key, "");
    }

    /** Starts the screen; false if no app takes it. */
    boolean start(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    boolean view(String url) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Tells the app's screens (the home screen) of a change, with its parameter. */
    void broadcast(String action, String value) {
        activity.sendBroadcast(new Intent(action).setPackage(activity.getPackageName()).putExtra("param", value));
    }
}
