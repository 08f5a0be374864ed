package K0

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
interface q_2 {
    fun c(): Array<n_2>
}
