package com.eltarix.kshop.manager;

import android.os.Bundle;

import analytics.AnalyticsHelper;

/**
 * Counts the cart's events (such as the cart list opened) while the home screen runs, and logs each
 * to analytics.
 */
public final class CartTracker {
    private static final CartTracker INSTANCE = new CartTracker();
    private boolean tracking;
    private int count;

    private CartTracker() {
    }

    public static CartTracker getInstance() {
        return INSTANCE;
    }

    public void reset() {
        count = 0;
    }

    public void start() {
        tracking = true;
    }

    public void stop() {
        tracking = false;
    }

    public void trackEvent(String event) {
        if (!tracking) {
            return;
        }
        count++;
        Bundle params = new Bundle();
        params.putInt("count", count);
        if (AnalyticsHelper.INSTANCE.getMFirebaseAnalytics() != null) {
            AnalyticsHelper.INSTANCE.getMFirebaseAnalytics().logEvent(event, params);
        }
    }
}
