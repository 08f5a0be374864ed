package com.bumptech.glide.manager

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
interface i {
    fun b()
}
