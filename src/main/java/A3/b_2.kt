package A3

import android.content.Context

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface b_2 {
    fun g(context: Context, name: String, versions: a_2): A2.g_2
}
