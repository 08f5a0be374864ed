/*
 * Fetches the advertising ID off the main thread and stores it in private preferences under
 * pref_app_adid; save must be called from a coroutine.
 */
package app.ui.handlers

import android.content.Context
import com.eltarix.kshop.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdIdSaver(
    private val app: App
) {

    suspend fun save() {
        // A null ID is written as an empty string, so each call overwrites the key.
        val value = withContext(Dispatchers.IO) {
            fetchAdId(app)
        } ?: ""

        val sharedPreferences = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("pref_app_adid", value)
        editor.apply()
    }
}
