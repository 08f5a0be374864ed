/*
 * Click handler for custom dialog buttons, where kind decides whether dismissal depends on the
 * action. Kinds 0 and 1 always dismiss and run the action if present. Any other kind does nothing
 * at all when the action is null.
 */
package app.hybrid

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogButtonListener(
    private val action: (() -> Unit)?,
    private val dialog: AlertDialog,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0, 1 -> {
                action?.invoke()
                dialog.dismiss()
            }
            2 -> {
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
