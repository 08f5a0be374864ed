/*
 * Suspend block that empties the settings activity's cache directory through
 * FileUtils.clearDirectory, then returns true.
 */
package app.ui.handlers

import com.eltarix.kshop.SettingActivity
import files.FileUtils
import kotlinx.coroutines.CoroutineScope

/**
 * SettingActivity의 캐시 디렉터리를 비우고 true를 돌려주는 코루틴 블록.
 */
class CacheClearJob(private val activity: SettingActivity) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val cacheDir = activity.cacheDir
        FileUtils.clearDirectory(cacheDir)
        return true
    }
}
