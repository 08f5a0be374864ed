package app.ui.handlers

import com.eltarix.kshop.SettingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [CacheClearJob] for [activity] on [Dispatchers.IO] via [withContext].
 */
class SettingIoTask(private val activity: SettingActivity) {

    suspend fun run() {
        // The job runs off the caller's thread, and run returns only after the job completes.
        withContext(Dispatchers.IO) {
            CacheClearJob(activity).invoke(this)
        }
    }
}
