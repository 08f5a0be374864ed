package L5

import java.io.Serializable

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface b_2 {
    fun d(resultCode: Int, data: Serializable?)
    fun x()
}
