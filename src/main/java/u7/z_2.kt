package u7

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
abstract class z_2 {
    abstract fun T(): Constructor

    interface Constructor {
        val parameters: List<Any?>
    }
}
