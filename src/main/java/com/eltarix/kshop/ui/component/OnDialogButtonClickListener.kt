/*
 * Callback invoked when a dialog's button is clicked.
 */
package com.eltarix.kshop.ui.component

interface OnDialogButtonClickListener {
    fun onDialogButtonClicked()
}
