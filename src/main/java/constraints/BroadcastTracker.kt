package constraints

// Stand-in for an obfuscated library type that only the library branches of app/receivers/EventReceiver name.
interface BroadcastTracker {
    val trackerType: Int

    fun setState(state: Boolean)
}
