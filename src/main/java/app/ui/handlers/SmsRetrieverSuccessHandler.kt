/*
 * Lets code name ReloadFlagLambda as SmsRetrieverSuccessHandler; both are one type.
 */
package app.ui.handlers

typealias SmsRetrieverSuccessHandler = ReloadFlagLambda
