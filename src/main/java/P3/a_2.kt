package P3

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
interface a_2 {
    fun e(): Any?
}
