/*
 * JsBridgeHandler also calls onPermissionGranted when a page requests push info.
 */
package app.webview

interface PermissionCallbacks {
    fun onPermissionGranted()
}
