/*
 * After a fixed three-second delay, returns text to the calling activity as an OK result with
 * request type 200, then closes the activity.
 */
package app.ui.handlers

import android.app.Activity
import android.content.Intent
import com.eltarix.kshop.ChatPlusActivity
import kotlinx.coroutines.delay

suspend fun sendChatPlusResult(text: String, activity: ChatPlusActivity) {
    delay(3000L)
    val intent = Intent().apply {
        putExtra("EXTRA_PLUGIN_REQUEST_TYPE", 200)
        putExtra("EXTRA_PLUGIN_TEXT", text)
        type = "text/plain"
    }
    activity.setResult(Activity.RESULT_OK, intent)
    activity.finish()
}
