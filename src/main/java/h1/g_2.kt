package h1

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
class g_2 {
    companion object {
        @JvmField
        val y = g_2()
    }
}
