package o0

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
class e
