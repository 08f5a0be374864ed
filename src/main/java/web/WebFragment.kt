/*
 * Lets web code name BaseWebViewActivity as WebFragment; both refer to one type.
 */
package web

typealias WebFragment = app.ui.handlers.BaseWebViewActivity
