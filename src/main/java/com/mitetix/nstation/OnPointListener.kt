/*
 * Callbacks for receiving either a point value as text or an error message.
 */
package com.mitetix.nstation

interface OnPointListener {

    fun onPoint(point: String?)

    fun onError(msg: String?)
}
