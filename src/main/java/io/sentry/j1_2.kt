package io.sentry

// Stand-in for an obfuscated library type that only the library branches of app/network/ValueHandler name.
interface j1_2
