package H5

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
interface m_2 {
    fun d(source: j_2<Any>): l_2<Any>
}
