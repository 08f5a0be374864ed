/*
 * Closes a PopupDialog on click. Kinds 0 to 2 cancel it, and any other kind dismisses it.
 */
package app.ui.handlers

import android.view.View
import app.dialog.PopupDialog

/**
 * 다이얼로그 닫기 클릭 리스너
 * kind 0~2: cancel
 * 그 외: dismiss
 */
class DialogDismissClickListener(
    private val dialog: PopupDialog,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // cancel, unlike dismiss, also fires the dialog's cancel listener before the dialog
            // closes.
            0 -> {
                dialog.cancel()
            }
            1 -> dialog.cancel()
            2 -> dialog.cancel()
            else -> dialog.dismiss()
        }
    }
}
