package o0

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
class h(@JvmField val a: Int, @JvmField val b: Int, @JvmField val c: Int) {
    companion object {
        const val d = "0"
        const val e = "1"
        const val f = "2"
    }
}
