package M4

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface j_2 {
    fun a(): Long
    fun l(): Long
    fun next(): Boolean
}
