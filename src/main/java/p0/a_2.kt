package p0

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
object a_2 {
    @JvmStatic
    fun i(expression: Boolean) {
        check(expression)
    }
}
