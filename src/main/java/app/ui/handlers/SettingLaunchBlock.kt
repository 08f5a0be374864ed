package app.ui.handlers

import com.eltarix.kshop.SettingActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** The settings screen's cache clearing, launched on the main dispatcher. */
class SettingLaunchBlock(
    private val activity: SettingActivity,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SettingIoTask(activity).run()
    }
}
