package playback

// Stand-in for an obfuscated library type that only the library branches of app/receivers/EventReceiver name.
class NetworkTypeTracker {
    var networkType = 0

    companion object {
        @JvmStatic
        fun updateNetworkType(tracker: NetworkTypeTracker, type: Int) {
            tracker.networkType = type
        }
    }
}
