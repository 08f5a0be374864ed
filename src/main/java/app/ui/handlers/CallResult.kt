package app.ui.handlers

/** The answer to a permission request. */
sealed class CallResult {
    object Granted : CallResult()
    object Cancelled : CallResult()
    object Ignored : CallResult()
}
