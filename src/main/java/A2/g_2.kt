package A2

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
class g_2 {
    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = 0
}
