/*
 * Suspends for five seconds and then, inside runCatching, builds a single-choice dialog that lists
 * the keys of AppConfig.servers, with the entry matching the saved pref_server value checked. The
 * selected index lives in one Ref.IntRef, shared by the item listener and the positive-button
 * listener. Once the dialog is shown, activity.loadingShown is set, which makes any later run
 * return without showing it again.
 */
package app.ui.handlers

import com.eltarix.kshop.App
import com.eltarix.kshop.SettingActivity
import config.AppConfig
import app.dialog.DialogBuilder
import app.hybrid.DialogOptionListener
import app.platform.PlatformBridge
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Waits five seconds, then shows the server selection dialog in [SettingActivity]
 * unless it has already been shown.
 */
class ServerSelectDialogTask(private val activity: SettingActivity) {

    suspend fun run() {
        delay(5000L)
        runCatching {
            if (activity.loadingShown) return@runCatching

            val selectedIndex = Ref.IntRef()
            // This is the default when no server value matches the saved host: the last entry,
            // e.g. index 2 of three servers, or -1 for an empty map.
            selectedIndex.element = AppConfig.servers.size - 1
            // Mode 0 is Context.MODE_PRIVATE, and the elvis also covers a null result from
            // getString.
            val host = App.instance
                .getSharedPreferences("kshop", 0)
                .getString("pref_server", AppConfig.defaultServer)
                ?: AppConfig.defaultServer
            val serverNames = ArrayList<String>()
            var index = 0

            // Names and indices are filled in the same pass, so list position equals index; if
            // several values equal host, the last match wins.
            for (serverEntry in AppConfig.servers.entries) {
                val n = index + 1
                serverNames.add(serverEntry.key)
                if (serverEntry.value == host) {
                    selectedIndex.element = index
                }
                index = n
            }

            val request = DialogBuilder(activity)
                .setTitle("\uc11c\ubc84 \ubcc0\uacbd\n")
            val items = serverNames.toTypedArray<CharSequence>()
            val checkedItem = selectedIndex.element
            // Both listeners receive the same IntRef object, so they share one mutable selection.
            val itemListener = DialogOptionListener(2, selectedIndex)
            val params = request.params
            params.items = items
            params.itemClickListener = itemListener
            params.checkedItem = checkedItem
            params.isSingleChoice = true
            val positiveListener = DialogClickListener(activity, serverNames, selectedIndex, activity)
            params.positiveButtonText = "\uc11c\ubc84 \ubcc0\uacbd"
            params.positiveButtonListener = positiveListener
            val negativeListener = DialogButtonListener(0)
            params.negativeButtonText = "\ucde8\uc18c"
            params.negativeButtonListener = negativeListener
            params.onDismissListener = DialogDismissListener(activity, 0)
            params.cancelable = false

            request.create().show()
            // The flag is set only after show succeeds; if creating or showing throws, it stays
            // unchanged.
            activity.loadingShown = true
        }.onFailure { throwable ->
            throwable.localizedMessage?.let {
                // The throwable is not rethrown, and logDebug runs only when it carries a
                // localized message.
                PlatformBridge.logDebug()
            }
        }
    }
}
