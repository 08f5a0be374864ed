package app.hybrid

import alert.AppAlertDialog
import android.view.View

class DialogButtonListener(
    private val action: (() -> Unit)?,
    private val dialog: AppAlertDialog,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // Kinds 0 and 1 always dismiss, even when action is null.
            0, 1 -> {
                action?.invoke()
                dialog.dismiss()
            }
            2 -> {
                // Kinds 2 and up dismiss only when there is an action. With a null action the
                // dialog stays open.
                action?.let { lambda ->
                    lambda.invoke()
                    dialog.dismiss()
                }
            }
            else -> {
                action?.let { lambda ->
                    lambda.invoke()
                    dialog.dismiss()
                }
            }
        }
    }
}
