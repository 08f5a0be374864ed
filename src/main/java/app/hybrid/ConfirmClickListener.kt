/*
 * Runs the PopupLinkLoader and then dismisses the AlertDialog; every kind value takes this same
 * path, so kind does not change behaviour.
 */
package app.hybrid

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.ui.handlers.PopupLinkLoader

class ConfirmClickListener(
    private val benefitListener: PopupLinkLoader,
    private val dialog: AlertDialog,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                benefitListener.invoke()
                dialog.dismiss()
            }
            else -> {
                benefitListener.invoke()
                dialog.dismiss()
            }
        }
    }
}
