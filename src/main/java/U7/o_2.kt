package U7

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
open class o_2
