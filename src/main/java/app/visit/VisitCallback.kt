package app.visit

import app.api.ResponseCallback

/** Answer of a fire-and-forget request (visit, impression): nothing is done with it. */
class VisitCallback(val kind: Int) : ResponseCallback {
    override fun onResponse(success: Boolean, obj: Any?, response: String?) {}
}
