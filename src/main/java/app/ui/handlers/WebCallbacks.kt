/*
 * Web screen callbacks that app.webview.JsBridgeHandler forwards page requests to.
 */
package app.ui.handlers

interface WebCallbacks {
    fun onSmsDialogClosed()

    fun onPhoneNumberReceived(number: String, text: String)
}
