/*
 * Lets code name the screen transition enum JsBridgeHandler as Transition.
 */
package app.ui.handlers

typealias Transition = JsBridgeHandler
