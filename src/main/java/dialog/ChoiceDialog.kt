/*
 * Builds the choice list in code, inside init, so the dialog is ready once constructed. It is a
 * vertical LinearLayout with a padded title row, followed by one CheckedTextView per item.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import com.mitetix.nstation.ui.dialog.SelectListener

/** A titled list of [items], [selected] checked; picking one tells [listener] and closes it. */
class ChoiceDialog(context: Context, title: String, items: Array<String>, selected: String?, listener: SelectListener) : Dialog(context) {
    init {
        // 16dp in pixels, for example 32 at density 2.0; toInt truncates any fraction.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        list.addView(TextView(context).apply { text = title; setPadding(padding, padding, padding, padding) })
        for (item in items) {
            list.addView(CheckedTextView(context).apply {
                text = item
                // A null selected checks nothing, and every item equal to selected is checked.
                isChecked = item == selected
                // Resource 0 clears the check mark, so only checked rows show one.
                setCheckMarkDrawable(android.R.drawable.checkbox_on_background.takeIf { isChecked } ?: 0)
                setPadding(padding, padding, padding, padding)
                // The listener hears the choice before the dialog closes.
                setOnClickListener { listener.onSelect(item); dismiss() }
            })
        }
        setContentView(list)
    }
}
