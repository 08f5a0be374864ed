package F2

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface E_2 {
    fun apply(o: Any?): Any
}
