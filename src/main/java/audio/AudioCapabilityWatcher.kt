package audio

// Stand-in for an obfuscated library type that only the library branches of app/receivers/EventReceiver name.
interface AudioCapabilityWatcher {
    val attributes: Any?
    val routedDevice: Any?

    fun onCapabilitiesChanged(capabilities: AudioCapabilitySet)
}
