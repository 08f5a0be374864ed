/*
 * Builds message and confirm dialogs. Every public variant funnels into the private
 * showOptionDialog, with a flag that decides whether a cancel button appears. The dialog is drawn
 * either by AlertBuilder or from a custom OptionDialogBinding layout, and both forms are
 * non-cancelable. The DialogHelper object adapts callbacks that return any value to the Unit form
 * the extension functions take.
 */
package app.hybrid

import alert.AlertBuilder
import android.app.Activity
import android.content.Context
import android.view.View
import app.ui.handlers.IntroAction
import com.eltarix.kshop.R
import config.AppConfig
import databinding.OptionDialogBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Context.showMessageDialog(
    msg: String = "",
    title: String = "",
    listener: (() -> Unit)? = null
) {
    val confirmText = getString(R.string.CONFIRM)
    val cancelText = getString(R.string.CANCEL)
    // With the flag false no cancel button is added, so cancelText never shows and only listener
    // runs, on confirm.
    showOptionDialog(false, msg, title, confirmText, cancelText, listener, null)
}

fun Context.showConfirmDialog(
    msg: String,
    title: String = "",
    okText: String = getString(R.string.CONFIRM),
    cancelText: String = getString(R.string.CANCEL),
    onOk: (() -> Unit)?,
    action: IntroAction? = null
) {
    // When an IntroAction is given, it is wrapped in a Unit lambda and becomes the cancel button's
    // handler, not the confirm one.
    showOptionDialog(true, msg, title, okText, cancelText, onOk, action?.let { a -> { a(); Unit } })
}

fun Context.showNotificationSettingDialog(
    listener: () -> Unit
) {
    showConfirmDialog(
        msg = "\uc5b4\ud50c\ub9ac\ucf00\uc774\uc158 \uc815\ubcf4 > \uc54c\ub9bc \ud5c8\uc6a9 \uc5ec\ubd80\ub97c \ud655\uc778\ud574 \uc8fc\uc138\uc694.",
        title = "\ub514\ubc14\uc774\uc2a4\uc758 \uc54c\ub9bc \uc124\uc815 \ubcc0\uacbd\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.",
        onOk = listener
    )
}

fun Context.showAdConsentDialog(agreeOrNot: Boolean, listener: () -> Unit) {
    val date = SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(Date())
    showMessageDialog(
        msg = (when (AppConfig.isMainBrand) {
            true -> "예시몰"
            false -> "샘플기프트"
        }) + " \uc571 \ud478\uc2dc\ub97c \ud1b5\ud55c \uad11\uace0\uc131 " + (when (agreeOrNot) {
            true -> "\uc815\ubcf4 \uc218\uc2e0\uc5d0 \ub3d9\uc758\ud558\uc600\uc2b5\ub2c8\ub2e4."
            false -> "\uc815\ubcf4 \uc218\uc2e0\uc744 \uac70\ubd80\ud558\uc600\uc2b5\ub2c8\ub2e4."
        }) + " (" + date + ")",
        listener = listener
    )
}

private fun Context.showOptionDialog(
    showCancelHandler: Boolean,
    message: String,
    title: String,
    okText: String,
    cancelText: String,
    onOk: (() -> Unit)?,
    onCancel: (() -> Unit)?,
    isAndroidDialog: Boolean = true
) {
    // Nothing is shown unless the context is an Activity that is neither finishing nor destroyed,
    // since a dialog needs a live Activity window.
    if (this is Activity) {
        if (isFinishing || isDestroyed) return
    } else return

    val hasTitle = title.isNotEmpty()
    // The default true takes the AlertBuilder path; the custom-layout branch runs only when false
    // is passed.
    if (isAndroidDialog) AlertBuilder(this)
        .apply {
            if (hasTitle) setTitle(title)
            params.message = message
            params.positiveButtonText = okText
            params.positiveButtonListener = DialogOptionListener(0, onOk)
            if (showCancelHandler) {
                params.negativeButtonText = cancelText
                params.negativeButtonListener = DialogOptionListener(1, onCancel)
            }
            // Because the dialog is non-cancelable, back press and outside touch cannot close it,
            // so the dialog closes only through its buttons.
            params.cancelable = false
        }.create().show()
    else {
        OptionDialogBinding.inflate(layoutInflater)
            .let {
                val builder = AlertBuilder(this).setView(it.root)
                builder.params.cancelable = false
                builder.create()
                    .also { dialog ->
                        it.title.apply {
                            text = title
                            visibility = if (hasTitle) View.VISIBLE else View.GONE
                        }
                        it.message.apply {
                            text = message
                            visibility = if (message.isBlank()) View.GONE else View.VISIBLE
                        }
                        it.confirm.apply {
                            text = okText
                            setOnClickListener(DialogButtonListener(onOk, dialog, 0))
                        }
                        if (showCancelHandler) {
                            it.cancel.apply {
                                text = cancelText
                                setOnClickListener(DialogButtonListener(onCancel, dialog, 1))
                            }
                            // Tapping the cancel container (kind 2) runs onCancel and dismisses
                            // only when onCancel is non-null; otherwise the tap does nothing.
                            it.cancelContainer.setOnClickListener(DialogButtonListener(onCancel, dialog, 2))
                        } else {
                            it.cancel.visibility = View.GONE
                            // Without a cancel button, a container tap acts as confirm through
                            // kind 3, which closes the dialog only when onOk is non-null. The
                            // confirm button itself always closes.
                            it.cancelContainer.setOnClickListener(DialogButtonListener(onOk, dialog, 3))
                        }
                    }
                    .show()
            }
    }
}

// Facade over the dialog functions above, in the forms callers use.
object DialogHelper {
    /**
     * Wraps a callback that returns any value into one that returns Unit and drops the result;
     * null stays null.
     */
    private fun unit(action: (() -> Any?)?): (() -> Unit)? = action?.let { f -> { f(); Unit } }

    fun showMessageDialog(context: Context, message: String = "", confirmAction: (() -> Any?)? = null) =
        context.showMessageDialog(msg = message, listener = unit(confirmAction))

    // Form with the title and the default-argument mask spelled out.
    fun showMessageDialog(context: Context, message: String, title: String?, confirmAction: (() -> Any?)?, mask: Int) =
        context.showMessageDialog(msg = message, title = title ?: "", listener = unit(confirmAction))

    /**
     * If both action and onConfirm are given, action wins. The title stays empty, and a null
     * button text falls back to the CONFIRM or CANCEL string resource.
     */
    fun showConfirmDialog(
        context: Context,
        message: String,
        positiveText: String? = null,
        negativeText: String? = null,
        action: (() -> Any?)? = null,
        onConfirm: (() -> Any?)? = null,
    ) = context.showConfirmDialog(
        msg = message,
        okText = positiveText ?: context.getString(R.string.CONFIRM),
        cancelText = negativeText ?: context.getString(R.string.CANCEL),
        onOk = unit(action ?: onConfirm),
    )

    fun showNotificationSettingDialog(context: Context, listener: () -> Any?) =
        context.showNotificationSettingDialog { listener() }

    fun showAdConsentDialog(context: Context, agreeOrNot: Boolean, listener: () -> Any?) =
        context.showAdConsentDialog(agreeOrNot) { listener() }
}
