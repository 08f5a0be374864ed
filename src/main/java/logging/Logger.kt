package logging

import android.util.Log

/**
 * The earlier Kotlin line's log: each level writes the message, and the throwable if given, to the
 * Android log under the app's tag.
 */
class Logger {
    companion object {
        private const val TAG = AppLogHolder.Tree.TAG

        fun d(message: String, t: Throwable? = null) { Log.d(TAG, message, t) }
        fun i(message: String, t: Throwable? = null) { Log.i(TAG, message, t) }
        fun w(message: String, t: Throwable? = null) { Log.w(TAG, message, t) }
        fun e(message: String, t: Throwable? = null) { Log.e(TAG, message, t) }
    }
}
