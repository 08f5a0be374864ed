package errors

import logging.AppLogHolder

// Logs a failure (kind 19: reading a picked contact).
class FailureLambda(private val kind: Int, private val owner: Any) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        AppLogHolder.logger.log(kind, error)
    }
}
