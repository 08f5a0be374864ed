/*
 * Shows a non-cancelable dialog with a transparent window background, built from the notification
 * permission layout. Its one button closes the dialog and then calls the caller's onConfirm.
 */
package com.eltarix.kshop.ui.popup

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.eltarix.kshop.R

internal class NotiPermissionDialog(
    context: Context,
    buttonClickInterface: ButtonClickInterface
) :
    Dialog(context) {
    fun interface ButtonClickInterface {
        fun onConfirm()
    }

    init {
        getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps cannot close it, so the button is the user's only way out.
        // dismiss runs before onConfirm, so the callback sees the dialog already closing.
        setCancelable(false)
        setContentView(R.layout.dialog_notification_permission)
        findViewById<TextView>(R.id.blackbox_gallery_dialog_animation_back_btn)
            .setOnClickListener(
                View.OnClickListener { view: View? ->
                    dismiss()
                    buttonClickInterface.onConfirm()
                })
    }
}
