package T6

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
class a_2(@JvmField val b: b_2, @JvmField val c: Boolean) {
    fun b(flexibility: b_2): a_2 = a_2(flexibility, c)
}
