package T6

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
enum class b_2 {
    INFLEXIBLE,
    FLEXIBLE_UPPER_BOUND,
    FLEXIBLE_LOWER_BOUND,
}
