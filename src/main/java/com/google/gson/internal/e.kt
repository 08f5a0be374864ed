package com.google.gson.internal

import app.api.AdRequest

/** The response handler of one AdRequest ([d]); [H] reports a failure to its callback. */
class e(@JvmField val d: Any?) {
    fun H(code: String, body: String) {
        (d as AdRequest).callback?.onResponse(false, code, body)
    }
}
