/*
 * Lets web code name app.webview.JsBridgeHandler as JsBridgeHandler; both refer to one type.
 */
package web

typealias JsBridgeHandler = app.webview.JsBridgeHandler
