package Y0

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
interface g_2 {
    fun b(version: Int, id0: Int, id1: Int, id2: Int, id3: Int): Boolean
}
