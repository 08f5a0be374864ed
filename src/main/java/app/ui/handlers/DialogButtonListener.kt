/*
 * Dialog click handler whose behavior is fixed by the index given at construction, not by which
 * button was pressed.
 */
package app.ui.handlers

import android.content.DialogInterface

class DialogButtonListener(private val index: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Index 0 leaves the dialog open, 1 and 2 dismiss it, and any other index does nothing.
        when (index) {
            0 -> Unit

            1 -> dialog?.dismiss()

            2 -> dialog?.dismiss()

            else -> Unit
        }
    }
}
