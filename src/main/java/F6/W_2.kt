package F6

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface W_2 {
    val variance: u7.k0_2
}
