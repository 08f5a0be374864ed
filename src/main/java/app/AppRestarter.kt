package app

import android.content.Context
import android.content.Intent
import config.AppConfig

object AppRestarter {
    /** The headers the line's form requests carry (no content type: the form sets its own). */
    val headerWithoutType: Map<String, String> get() = mapOf("User-Agent" to AppConfig.userAgent)

    /** Starts the app again from its intro, in a new task. */
    fun restartApp(context: Context) {
        context.startActivity(
            Intent().setClassName(context, "com.eltarix.kshop.Intro")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
