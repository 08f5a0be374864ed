/*
 * Lets code name web.ChromeHost as NStationFragment; both are one type.
 */
package app.webview

typealias NStationFragment = web.ChromeHost
