// Stand-in for the Sentry SDK, which no registry here serves: whether the SDK has been started.
package io.sentry

object x1_2 {
    @Volatile
    var enabled = false

    fun f(): Boolean = enabled
}
