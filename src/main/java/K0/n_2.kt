package K0

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
interface n_2
