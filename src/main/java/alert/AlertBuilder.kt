/*
 * Callers fill params and then call create(), which copies each field that was set onto the
 * builder before building the dialog. Title and view bypass params: the overridden setters return
 * AlertBuilder, so a chain keeps this type.
 */
package alert

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

/** An AlertDialog.Builder whose message, buttons and cancelable flag are set through [params]. */
class AlertBuilder(context: Context) : AlertDialog.Builder(context) {
    val params = Params()

    class Params {
        var message: CharSequence? = null
        var positiveButtonText: CharSequence? = null
        var positiveButtonListener: DialogInterface.OnClickListener? = null
        var negativeButtonText: CharSequence? = null
        var negativeButtonListener: DialogInterface.OnClickListener? = null
        // Defaults to true, and create() always applies it.
        var cancelable = true
        var items: Array<CharSequence>? = null
        var itemClickListener: DialogInterface.OnClickListener? = null
        // -1 is AlertDialog's value for no item checked.
        var checkedItem = -1
        var isSingleChoice = false
        var onDismissListener: DialogInterface.OnDismissListener? = null
    }

    override fun setTitle(title: CharSequence?): AlertBuilder {
        super.setTitle(title)
        return this
    }

    override fun setView(view: View?): AlertBuilder {
        super.setView(view)
        return this
    }

    override fun create(): AlertDialog {
        params.message?.let { setMessage(it) }
        params.positiveButtonText?.let { setPositiveButton(it, params.positiveButtonListener) }
        params.negativeButtonText?.let { setNegativeButton(it, params.negativeButtonListener) }
        setCancelable(params.cancelable)
        // items, checkedItem and itemClickListener take effect only when isSingleChoice is true,
        // and are ignored otherwise.
        if (params.isSingleChoice) setSingleChoiceItems(params.items, params.checkedItem, params.itemClickListener)
        params.onDismissListener?.let { setOnDismissListener(it) }
        return super.create()
    }
}
