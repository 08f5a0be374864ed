package a8

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
interface j_2<F, T> {
    fun C(value: F): T
}
