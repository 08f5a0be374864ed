package e1

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
class m_2(val factory: h1.g_2, val flags: Int) : K0.n_2
