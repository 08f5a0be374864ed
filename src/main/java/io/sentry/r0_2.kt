package io.sentry

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
interface r0_2 {
    fun a(value: r2_2)
}
