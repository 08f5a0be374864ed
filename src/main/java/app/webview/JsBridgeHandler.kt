package app.webview

import app.ui.handlers.WebCallbacks

// Host of the "KshopBridge" bridge. The page's requests go to the host's callbacks:
// gift phone number -> onSmsDialogClosed, push info -> onPermissionGranted, gift result -> onPhoneNumberReceived.
interface JsBridgeHandler : PermissionCallbacks, WebCallbacks {
    fun requestGiftPhoneNumber() = onSmsDialogClosed()

    fun requestPushInfo() = onPermissionGranted()

    fun onGiftResult(phoneNumber: String, template: String) = onPhoneNumberReceived(phoneNumber, template)
}
