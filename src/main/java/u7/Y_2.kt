package u7

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface Y_2
