package Y7

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface k_2 {
    fun h(query: o_2): Any?
}
