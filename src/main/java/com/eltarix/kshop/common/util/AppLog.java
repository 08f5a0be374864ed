package com.eltarix.kshop.common.util;

import android.util.Log;

/** The oldest (Java) line's log: a message under its tag. */
public final class AppLog {
    private AppLog() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
