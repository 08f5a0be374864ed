package k7

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
object e {
    @JvmStatic
    fun e(parameter: F6.W_2): BuiltIns = throw UnsupportedOperationException()

    interface BuiltIns {
        fun n(): u7.z_2
    }
}
