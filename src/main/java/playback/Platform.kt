package playback

import android.os.Build

// Stand-in for an obfuscated library type that only the library branches of app/receivers/EventReceiver name.
object Platform {
    val sdkLevel: Int
        get() = Build.VERSION.SDK_INT
}
