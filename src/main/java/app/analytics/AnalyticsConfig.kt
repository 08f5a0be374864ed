package app.analytics

/**
 * Analytics values shared by the app: [clientKey] holds the Firebase app instance id (the GA client id).
 */
object AnalyticsConfig {
    @JvmField
    val clientKey: Array<String?> = arrayOf("")
}
