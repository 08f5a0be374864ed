package app.receivers

// Stand-in for an obfuscated library type that only the library branches of app/receivers/EventReceiver name.
object MeasurementFlags {
    const val receiverTriggers = "receiver_triggers"
}
