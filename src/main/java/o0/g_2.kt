package o0

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
class g_2(@JvmField val a: String, @JvmField val b: Int) {
    companion object {
        const val c = "0"
        const val d = "1"
    }
}
