package app.ui.handlers

/** What follows the push agreement's answer: nothing more once its dialog is closed. */
object PushResultLambda {
    val onConsent: () -> Unit = {}
    val onError: () -> Unit = {}
}
