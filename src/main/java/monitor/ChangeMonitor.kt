package monitor

// Stand-in for an obfuscated library type that only the library branches of app/receivers/EventReceiver name.
interface ChangeMonitor {
    fun onChange()
}
