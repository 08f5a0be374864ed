/*
 * Lets code name BaseWebViewActivity as BaseWebActivity; both are one type.
 */
package app.ui.handlers

typealias BaseWebActivity = BaseWebViewActivity
