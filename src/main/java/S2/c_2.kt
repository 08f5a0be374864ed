package S2

import java.security.Provider

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface c_2 {
    fun e(algorithm: String, provider: Provider?): Any
}
