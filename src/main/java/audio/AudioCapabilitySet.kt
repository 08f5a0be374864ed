package audio

import android.content.Context
import android.content.Intent

// Stand-in for an obfuscated library type that only the library branches of app/receivers/EventReceiver name.
class AudioCapabilitySet {
    companion object {
        @JvmStatic
        fun fromIntent(context: Context?, intent: Intent?, attributes: Any?, routedDevice: Any?): AudioCapabilitySet =
            throw UnsupportedOperationException()
    }
}
