/*
 * Retries the intro flow: it clears the cache on the IO dispatcher, clears the error-page flag,
 * then restarts initialization.
 */
package app.ui.handlers

import android.content.Context
import app.platform.PlatformBridge
import com.eltarix.kshop.App
import com.eltarix.kshop.IntroActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun retryIntroErrorPage(activity: IntroActivity) {
    // Suspends until clearing finishes, so initialization starts only after the cache is emptied.
    val cleared = withContext(Dispatchers.IO) {
        clearCacheDir(activity)
    }
    if (cleared) {
        PlatformBridge.logVerbose()
        val sp = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
        sp.edit().putBoolean("pref_is_error_page_loaded", false).apply()
        activity.startInitialization()
    }
}
