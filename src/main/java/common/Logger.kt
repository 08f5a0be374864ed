package common

import android.util.Log

/** A tagged log for the app's SDK listeners. */
object Logger {
    private const val TAG = "KShop"

    fun i(message: String) { Log.i(TAG, message) }
    fun d(message: String) { Log.d(TAG, message) }
    fun e(message: String) { Log.e(TAG, message) }
}
