package Y7

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
object n_2 {
    @JvmField val a = o_2 { null }
    @JvmField val e = o_2 { null }
}
