package e1

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
class q_2
