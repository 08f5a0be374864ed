/*
 * Shows a youtube link's video id, preferring the YouTube app's own scheme.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://youtube?id=: the video in the YouTube app, else on its page.
 */
public class YoutubeRule extends ActivityRule {
    public YoutubeRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "youtube")) {
            return false;
        }
        // The vnd.youtube: form is tried first; when view returns false, the same id is shown on
        // the watch page instead.
        if (!view("vnd.youtube:" + param(uri, "id"))) {
            view("https://www.youtube.com/watch?v=" + param(uri, "id"));
        }
        return true;
    }
}
