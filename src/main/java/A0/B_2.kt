package A0

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface B_2 {
    fun b(s: String): Any
    fun t(number: Number): Any
    fun v(value: Boolean): Any
}
