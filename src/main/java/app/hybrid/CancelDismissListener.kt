/*
 * Forwards a dialog cancel to the deny handler, passing the PopupDialog captured at construction
 * instead of the DialogInterface Android supplies.
 */
package app.hybrid

import android.content.DialogInterface
import app.ui.handlers.NotificationPermissionLambda
import app.dialog.PopupDialog

class CancelDismissListener(
    private val denyListener: NotificationPermissionLambda,
    private val dialogTarget: PopupDialog,
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        denyListener.invoke(dialogTarget)
    }
}
