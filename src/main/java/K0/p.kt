package K0

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface p {
    fun G(id: Int, type: Int): G_2
    fun i()
    fun u(value: A_2)
}
