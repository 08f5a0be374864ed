/*
 * Lets code name loading.LoadingBinding as LoadingLayoutBinding; both are one type.
 */
package app.layout

typealias LoadingLayoutBinding = loading.LoadingBinding
