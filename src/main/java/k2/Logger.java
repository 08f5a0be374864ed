/*
 * Writes messages to the Android log under one fixed tag, with the long names forwarding to the
 * short ones; String.valueOf turns a null message into the text "null".
 */
package k2;

import android.util.Log;

/** The push SDK's log (tag "valtarel"). */
public class Logger {
    private static final String TAG = "valtarel";

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void debug(String msg) { d(msg); }

    public static void info(String msg) { i(msg); }

    public static void warn(String msg) { Log.w(TAG, String.valueOf(msg)); }

    public static void error(String msg) { e(msg); }
}
