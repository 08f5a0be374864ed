// Stand-in for the Insider SDK, which no registry here serves: S0_2, an interface the app's PlatformBridge implements (library branches only).
package com.useinsider.insider

interface S0_2 {
    fun f(o: Any?)
    fun r(o: Any?): Any?
}
