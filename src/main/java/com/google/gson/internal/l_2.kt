package com.google.gson.internal

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface l_2 {
    fun N(): Any
}
