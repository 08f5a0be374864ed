package h1

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
class a_2(@JvmField val b: Long)
