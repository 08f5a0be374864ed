package trace

import logging.AppLogHolder

/**
 * Error logging through the app's log.
 */
object TreeLogger {
    @JvmStatic
    fun logError(args: Array<Any?>) {
        AppLogHolder.bridge.logError(*args)
    }
}
