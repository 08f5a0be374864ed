package extensions

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.eltarix.kshop.R
import com.eltarix.kshop.model.AlertAction

/**
 * The earlier Kotlin line's alerts and screen moves. An alert shows on the activity's UI thread,
 * whichever thread asks for it. Its first button answers [AlertAction.SecondAlertAction], its
 * second (if any) [AlertAction.FirstAlertAction].
 */
object DialogUtils {
    fun showTitleAlert(
        activity: Activity,
        title: String?,
        message: String,
        positive: String,
        negative: String?,
        callback: ((AlertAction) -> Unit)? = null,
    ) {
        if (activity.isFinishing) return
        activity.runOnUiThread {
            AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positive) { _, _ -> callback?.invoke(AlertAction.SecondAlertAction()) }
                .apply { if (negative != null) setNegativeButton(negative) { _, _ -> callback?.invoke(AlertAction.FirstAlertAction()) } }
                .show()
        }
    }

    fun showAlert(activity: Activity, message: String, positive: String, negative: String?, callback: ((AlertAction) -> Unit)? = null) =
        showTitleAlert(activity, null, message, positive, negative, callback)

    /**
     * [title] and [message] with [positive] and a close button (string resources). A message id that
     * names no string of this build shows no message.
     */
    fun showAlert(activity: Activity, @StringRes title: Int, @StringRes message: Int, @StringRes positive: Int, callback: ((AlertAction) -> Unit)? = null) =
        showTitleAlert(activity, activity.getString(title), activity.resources.getText(message, "").toString(), activity.getString(positive), activity.getString(R.string.close), callback)

    fun showNoticeAlert(activity: Activity, message: String, button: String, callback: ((AlertAction) -> Unit)? = null) =
        showTitleAlert(activity, null, message, button, null, callback)

    /** Opens a screen sliding in from the right, or from the bottom. */
    fun push(activity: Activity, intent: Intent, fromBottom: Boolean = false) {
        activity.startActivity(intent)
        activity.overridePendingTransition(if (fromBottom) R.anim.slide_in_bottom else R.anim.slide_in_right, R.anim.stay)
    }

    fun pop(activity: Activity) {
        activity.finish()
        activity.overridePendingTransition(R.anim.stay, R.anim.slide_out_right)
    }

    /**
     * A notice with one button: [title]'s text over [message], or that text alone when there is
     * no message.
     */
    fun showNoticeAlert(activity: Activity, @StringRes title: Int, message: String? = null, alertAction: ((AlertAction) -> Unit)? = null) =
        showTitleAlert(activity, message?.let { activity.getString(title) }, message ?: activity.getString(title),
            activity.getString(R.string.confirm), null, alertAction)

    /** Closes a screen that came in from the bottom: it slides out, or just goes when [finishFlag]. */
    fun dismiss(activity: Activity, finishFlag: Boolean = false) {
        activity.finish()
        activity.overridePendingTransition(R.anim.stay, if (finishFlag) R.anim.stay else R.anim.slide_out_bottom)
    }

    fun hideKeyboard(activity: Activity, view: View) {
        activity.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
