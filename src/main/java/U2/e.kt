package U2

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
interface e {
    fun apply(input: Any?): Any?
}
