package playback

import android.telephony.TelephonyCallback

// Stand-in for an obfuscated library type that only the library branches of app/receivers/EventReceiver name.
class DisplayInfoCallback(val tracker: NetworkTypeTracker) : TelephonyCallback()
