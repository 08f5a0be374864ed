/*
 * Finishes the host activity of the given fragment when a dialog it is attached to is cancelled.
 */
package app.offerwall

import android.content.DialogInterface

internal class FinishOnCancelListener(private val fragment: OfferwallFragment) :
    DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        fragment.requireActivity().finish()
    }
}
