/*
 * Encodes the address parameter into a geo:0,0?q= query and views it, so address=Seoul Station
 * becomes geo:0,0?q=Seoul%20Station for the map app that takes it.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * kshop://map?address=: the map app, searching the address.
 */
public class MapRule extends ActivityRule {
    public MapRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "map")) {
            return false;
        }
        view("geo:0,0?q=" + Uri.encode(param(uri, "address")));
        return true;
    }
}
