package Y7

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
fun interface o_2 {
    fun w(temporal: k_2): Any?
}
