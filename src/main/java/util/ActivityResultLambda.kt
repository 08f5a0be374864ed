package util

import androidx.activity.result.ActivityResultCallback
import app.ui.handlers.BaseAppActivity
import app.ui.handlers.CallResult

/**
 * An activity result by kind: 18 hands a permission request's answer to the activity's pending
 * permission handler.
 */
class ActivityResultLambda(private val kind: Int, private val owner: Any) : ActivityResultCallback<Any> {
    override fun onActivityResult(result: Any) {
        when (kind) {
            18 -> {
                val activity = owner as BaseAppActivity
                val granted = (result as Map<*, *>).let { it.isNotEmpty() && it.values.all { v -> v == true } }
                activity.permissionState?.invoke(if (granted) CallResult.Granted else CallResult.Cancelled)
            }
        }
    }
}
