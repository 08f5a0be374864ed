/*
 * Lets web code name app.webview.WebViewCallbacks as ResponseListener; both refer to one type.
 */
package web

typealias ResponseListener = app.webview.WebViewCallbacks
