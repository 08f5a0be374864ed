/*
 * Provides log writers at the Android warn and verbose priorities under the tag "MeasurementHost",
 * a flag check and a task scheduler.
 */
package app.receivers

import android.util.Log

// Stand-in for an obfuscated library type that only the library branches of app/receivers/EventReceiver name.
class MeasurementHost {
    val log = Logs()
    val config = Config()
    val scheduler = Scheduler()

    class Logs {
        val warn = Level(Log.WARN)
        val verbose = Level(Log.VERBOSE)
    }

    class Level(private val priority: Int) {
        fun write(message: String) {
            Log.println(priority, "MeasurementHost", message)
        }
    }

    class Config {
        /**
         * Reports every flag as off, whatever the key.
         */
        fun isEnabled(key: String?, flag: String): Boolean = false
    }

    class Scheduler {
        /**
         * Runs the task at once on the caller's thread.
         */
        fun post(task: Runnable) {
            task.run()
        }
    }

    companion object {
        @JvmStatic
        fun checkInitialized(component: Any?) {
            // Throws IllegalStateException when the component is null.
            checkNotNull(component)
        }
    }
}
