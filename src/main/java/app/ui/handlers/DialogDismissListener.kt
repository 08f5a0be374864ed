/*
 * On dialog dismissal, clears the activity's loading flag for index 0 and finishes the activity
 * for any other index.
 */
package app.ui.handlers

import android.content.DialogInterface
import com.eltarix.kshop.PushListActivity

class DialogDismissListener(
    private val activity: BaseAppActivity,
    private val index: Int
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        when (index) {
            0 -> activity.loadingShown = false
            else -> {
                // Any index other than 0 requires the activity to be a PushListActivity, or the
                // cast throws.
                with(activity as PushListActivity) {
                    finish()
                }
            }
        }
    }
}
