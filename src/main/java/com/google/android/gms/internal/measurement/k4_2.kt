package com.google.android.gms.internal.measurement

// Stand-in for an obfuscated measurement-library type (firebase-analytics is not served) that only
// the library branch of app/receivers/EventReceiver names.
object k4_2 {
    @JvmStatic
    fun a() {}
}
