/*
 * Clears the intro activity's cache directory and returns true whenever FileUtils.clear returns
 * normally.
 */
package app.ui.handlers

import files.FileUtils
import com.eltarix.kshop.IntroActivity

suspend fun clearCacheDir(activity: IntroActivity): Boolean {
    val cacheDir = activity.cacheDir
    FileUtils.clear(cacheDir)
    return true
}
