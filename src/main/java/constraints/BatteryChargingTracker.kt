package constraints

// Stand-in for an obfuscated library type that only the library branches of app/receivers/EventReceiver name.
object BatteryChargingTracker {
    const val TAG = "BatteryChargingTracker"
}
