/*
 * Each level has a short and a long name, and the long one delegates to the short. All of them
 * except printError put the tag before the message and pass the line to logging.Logger.
 */
package com.eltarix.kshop.common.util;

import logging.Logger;

/**
 * The oldest line's log: each level writes "[tag] message" to the app's log (logging.Logger).
 */
public final class AppLog {
    private AppLog() {
    }

    /**
     * For tag "AppSettings" and message "load failed : x", this gives "[AppSettings] load failed :
     * x".
     */
    private static String line(String tag, String message) {
        return "[" + tag + "] " + message;
    }

    public static void d(String tag, String message) {
        Logger.Companion.d(line(tag, message), null);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void info(String tag, String message) {
        Logger.Companion.i(line(tag, message), null);
    }

    public static void log(String tag, String message) {
        info(tag, message);
    }

    public static void w(String tag, String message) {
        Logger.Companion.w(line(tag, message), null);
    }

    public static void warn(String tag, String message) {
        w(tag, message);
    }

    public static void e(String tag, String message) {
        Logger.Companion.e(line(tag, message), null);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    /**
     * Writes the message as an error with no tag prefix.
     */
    public static void printError(String message) {
        Logger.Companion.e(message, null);
    }
}
