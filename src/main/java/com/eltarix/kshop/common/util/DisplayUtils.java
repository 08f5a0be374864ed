/*
 * Both methods return sizes in pixels: the screen height comes from the display metrics, and the
 * status bar height comes through CookieHelper by its resource name.
 */
package com.eltarix.kshop.common.util;

import android.content.Context;

import util.CookieHelper;

/**
 * The screen's height and the status bar's, in pixels.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return CookieHelper.INSTANCE.getResourcesHeight(context, "status_bar_height");
    }
}
