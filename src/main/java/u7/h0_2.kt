package u7

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
object h0_2 {
    @JvmStatic
    fun l(parameter: F6.W_2, attr: T6.a_2): Y_2 = throw UnsupportedOperationException()
}
