package f1

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
class d_2 : K0.n_2
