package u7

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
enum class k0_2(@JvmField val e: Boolean) {
    INVARIANT(true),
    IN_VARIANCE(false),
    OUT_VARIANCE(true),
}
