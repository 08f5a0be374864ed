package H1

import android.content.Context

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
class i(
    val context: Context,
    val name: String?,
    val callback: G1.b_2,
    val a: Boolean,
    val b: Boolean,
) : G1.e
