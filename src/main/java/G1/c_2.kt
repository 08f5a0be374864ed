package G1

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
class c_2(
    @JvmField val c: Any?,
    @JvmField val d: Any?,
    @JvmField val e_2: Any?,
    @JvmField val a: Boolean,
    @JvmField val b: Boolean,
)
