package A3

import android.content.Context

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface a_2 {
    fun c(context: Context, name: String): Int
    fun f(context: Context, name: String, flag: Boolean): Int
}
