/*
 * Binds the two-button option dialog. inflate builds option_dialog without a parent and hands the
 * result to bind. Any view of that layout inflated elsewhere can go through bind as well.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.eltarix.kshop.R

/** The binding of option_dialog: title, message and the confirm/cancel buttons. */
class OptionDialogBinding(
    val root: LinearLayout,
    val title: TextView,
    val message: TextView,
    val confirm: TextView,
    val cancel: TextView,
    val cancelContainer: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): OptionDialogBinding =
            bind(inflater.inflate(R.layout.option_dialog, null, false))

        /**
         * The cast throws for any root other than a LinearLayout. cancelContainer is looked up
         * separately from the cancel label, so the two can be handled apart.
         */
        fun bind(view: View): OptionDialogBinding = OptionDialogBinding(
            view as LinearLayout,
            view.findViewById(R.id.title),
            view.findViewById(R.id.message),
            view.findViewById(R.id.confirm),
            view.findViewById(R.id.cancel),
            view.findViewById(R.id.cancel_container),
        )
    }
}
