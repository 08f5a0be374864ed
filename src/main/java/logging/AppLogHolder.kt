/*
 * Sends the app's logs to the Android log under the tag "KShop". logger and bridge are the same
 * Tree object, and each Tree method joins its arguments with ", " (null as "null") before writing
 * at its level.
 */
package logging

import android.util.Log

/**
 * The app's log: [logger] and [bridge] write what they are given to the Android log.
 */
object AppLogHolder {
    val logger = Tree
    val bridge = Tree

    /**
     * Log.isLoggable starts from an INFO threshold, so this is false unless the tag's level has
     * been lowered to DEBUG.
     */
    fun debug() = Log.isLoggable(Tree.TAG, Log.DEBUG)

    fun logVerbose(vararg args: Any?) = Tree.logVerbose(*args)

    object Tree {
        const val TAG = "KShop"

        fun log(vararg args: Any?) { Log.d(TAG, args.joinToString()) }
        fun d(vararg args: Any?) { Log.d(TAG, args.joinToString()) }
        fun v(vararg args: Any?) { Log.v(TAG, args.joinToString()) }
        fun logVerbose(vararg args: Any?) { Log.v(TAG, args.joinToString()) }
        fun logDebug(vararg args: Any?) { Log.d(TAG, args.joinToString()) }
        fun logInfo(vararg args: Any?) { Log.i(TAG, args.joinToString()) }
        fun logWarning(vararg args: Any?) { Log.w(TAG, args.joinToString()) }
        fun logError(vararg args: Any?) { Log.e(TAG, args.joinToString()) }
    }
}
