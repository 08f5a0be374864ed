// Stand-in for the Sentry SDK, which no registry here serves: the crash handler it puts before the app's own.
package io.sentry.android.core.internal.util

import android.util.Log

class k_2(private val kind: Int, private val next: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        Log.e("Sentry", "uncaught exception in ${thread.name}", error)
        next?.uncaughtException(thread, error)
    }
}
