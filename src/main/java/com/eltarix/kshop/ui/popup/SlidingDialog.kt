/*
 * Shows a sliding BaseDialog with an image, a confirm button and a close button. Each outcome is
 * reported to a SlidingBaseDialogListener as Confirm, Close or Cancel, together with the dialog's
 * id and isNotDisplayPopup flag. The image is loaded from imageUrl through Glide when that is
 * non-empty, otherwise from a drawable resource. SlidingDialogBuilder collects the settings,
 * rejects a missing id, height, image or listener, then builds and shows the dialog in one step.
 * For the Benefit and Induce push ids, confirm leaves the dialog open until app notifications are
 * enabled.
 */
package com.eltarix.kshop.ui.popup

import base.BaseDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.home.HomeActivity

class SlidingDialog(
    context: Context,
    val id: Int,
    val height: Int,
    val imageUrl: String? = null,
    @param:DrawableRes val imageRes: Int = 0,
    @param:StringRes val confirmText: Int = 0,
    @param:StringRes val closeText: Int = 0,
    val isNotDisplayPopup: Boolean = false,
    val action: SlidingBaseDialogListener
) : BaseDialog(
    context,
    false
) {
    val confirmBtn by lazy { findViewById<Button>(R.id.gallery_list_sliding_dialog_confirm_btn) }
    val closeBtn by lazy { findViewById<Button>(R.id.blackbox_gallery_list_dialog_close) }

    var tag: Any? = null

    /**
     * Returns NotificationManagerCompat.areNotificationsEnabled for this context, which confirm
     * uses to decide whether to close.
     */
    private fun checkNotificationsEnabled(): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(
            context
        )
        return notificationManagerCompat.areNotificationsEnabled()
    }

    override fun getContainerLayout(): Int {
        return R.layout.dialog_sliding
    }

    /**
     * The height is returned exactly as the caller passed it.
     */
    override fun getContainerHeight(): Int {
        return height
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 이미지 설정
        val imageView = findViewById<ImageView>(R.id.gallery_list_sliding_dialog_image)
        // A non-empty URL takes precedence over imageRes. A resource id of 0 or less, including
        // the builder's default -1, leaves the image view as the layout defines it.
        if (imageUrl == null || imageUrl.isEmpty()) {
            if (imageRes > 0) {
                imageView.setImageResource(imageRes)
            }
        } else {
            Glide.with(context).load(imageUrl).into(imageView)
        }

        // 취소 리스너
        setOnCancelListener(DialogInterface.OnCancelListener { di: DialogInterface? ->
            action.onAction(this, id, ActionType.Cancel, isNotDisplayPopup)
            cancel()
        })

        // confirm 설정
        if (confirmText != 0) {
            confirmBtn.setText(confirmText)
        }
        // The listener hears Confirm on every tap. For Benefit or Induce ids the dialog then
        // closes only if notifications are enabled; otherwise it stays open for another tap.
        confirmBtn.setOnClickListener(View.OnClickListener { view: View? ->
            action.onAction(this, id, ActionType.Confirm, isNotDisplayPopup)
            if (id == HomeActivity.PushDialogType.Benefit.id || id == HomeActivity.PushDialogType.Induce.id) {
                if (!checkNotificationsEnabled()) {
                    return@OnClickListener
                }
            }
            dismiss()
        })

        //close 설정
        if (closeText != 0) {
            closeBtn.setText(closeText)
        }
        // Close always reports Close and then dismisses, whatever the id.
        closeBtn.setOnClickListener(View.OnClickListener({ view: View? ->
            action.onAction(this, id, ActionType.Close, isNotDisplayPopup)
            dismiss()
        }))
    }

    /**
     * Sliding the dialog away is reported to the listener as Cancel.
     */
    override fun onSlidingOut() {
        action.onAction(this, id, ActionType.Cancel, isNotDisplayPopup)
    }

    /**
     * isNotDisplayPopup is passed through unchanged from construction on every call.
     */
    interface SlidingBaseDialogListener {
        fun onAction(
            dialog: SlidingDialog, id: Int, action: ActionType,
            isNotDisplayPopup: Boolean
        )
    }

    enum class ActionType {
        Confirm,
        Close,
        Cancel
    }

    /**
     * A mutable builder in which -1 in id, height and imageRes marks a value as unset. A real id
     * or height of -1 is therefore rejected by show.
     */
    class SlidingDialogBuilder {
        var id = -1
        var height = -1
        var imageUrl: String? = null
        var imageRes = -1
        var confirmText = R.string.sliding_dialog_confirm
        var closeText = R.string.sliding_dialog_close
        var isNotDisplayPopup = false
        var action: SlidingBaseDialogListener? = null

        fun setIdValue(value: Int): SlidingDialogBuilder {
            this.id = value
            return this
        }

        fun setIsNotDisplayPopup(value: Boolean): SlidingDialogBuilder {
            this.isNotDisplayPopup = value
            return this
        }

        fun setHeightValue(value: Int): SlidingDialogBuilder {
            this.height = value
            return this
        }

        fun setImageUrlValue(url: String): SlidingDialogBuilder {
            this.imageUrl = url
            return this
        }

        fun setImageResRes(@DrawableRes value: Int): SlidingDialogBuilder {
            this.imageRes = value
            return this
        }

        fun setConfirmTextRes(@StringRes value: Int): SlidingDialogBuilder {
            this.confirmText = value
            return this
        }

        fun setCloseTextRes(@StringRes value: Int): SlidingDialogBuilder {
            this.closeText = value
            return this
        }

        fun setListener(action: SlidingBaseDialogListener): SlidingDialogBuilder {
            this.action = action
            return this
        }

        /**
         * Checks id, height, image and action in that order and throws IllegalArgumentException
         * for the first one missing. For example, an empty URL with imageRes -1 throws "image
         * isn't set".
         */
        fun show(context: Context): SlidingDialog {
            if (this.id == -1) {
                throw IllegalArgumentException("id isn't set")
            }
            if (this.height == -1) {
                throw IllegalArgumentException("height isn't set")
            }
            if (this.imageUrl == null || this.imageUrl!!.isEmpty()) {
                if (this.imageRes == -1) {
                    throw IllegalArgumentException("image isn't set")
                }
            }
            if (this.action == null) {
                throw IllegalArgumentException("action isn't set")
            }

            // action is non-null here because of the check above.
            val dlg = SlidingDialog(
                context,
                id,
                height,
                imageUrl,
                imageRes,
                confirmText,
                closeText,
                isNotDisplayPopup,
                action!!
            )
            // The dialog is shown before it is returned, so the caller holds an already visible
            // dialog it can dismiss or tag later.
            dlg.show()
            return dlg
        }
    }
}
