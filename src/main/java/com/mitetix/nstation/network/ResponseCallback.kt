package com.mitetix.nstation.network

/** An AdRequest's answer as the reward history and the help form take it: success and the answer (or error). */
fun interface ResponseCallback : app.api.ResponseCallback {
    fun onResponse(success: Boolean, obj: Any)

    override fun onResponse(success: Boolean, obj: Any, response: String) = onResponse(success, obj)
}
