package analytics

// Marks a screen whose WebView gets the "kshopgascriptAndroid" bridge.
interface AnalyticsHost
