package app.campaign

object AppFlags {
    // Whether the offerwall's crash reporting has been set up in this process.
    var initialized = false
}
