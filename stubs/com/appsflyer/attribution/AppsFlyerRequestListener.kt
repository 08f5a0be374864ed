// Part of the AppsFlyer SDK stand-in: the answer to a start or an event.
package com.appsflyer.attribution

interface AppsFlyerRequestListener {
    fun onSuccess()
    fun onError(i: Int, errorDesc: String)
}
