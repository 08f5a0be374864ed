package startup

import android.content.Context

/** Holds the application context for the date-time initializer. */
class ContextInitializer(val context: Context)
