/*
 * Lets code name alert.AlertBuilder as DialogBuilder; both are one type.
 */
package app.dialog

typealias DialogBuilder = alert.AlertBuilder
