package controller

/** A web view that knows whether its page loaded. */
interface WebViewControllable {
    fun isLoadSuccess(): Boolean
    fun setLoadSuccess(success: Boolean)
}
