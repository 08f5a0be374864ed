/*
 * Binds a settings row by looking up its title and switch by id and wrapping them with the root,
 * which must be a LinearLayout.
 */
package app.receivers

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.eltarix.kshop.R

/** The binding of layout setting_row: a title and a switch. */
class SettingRowBinding(val root: LinearLayout, val title: TextView, val toggle: SwitchCompat) {
    companion object {
        @JvmStatic
        fun bind(view: View): SettingRowBinding {
            // id always holds the last id looked up, so the exception names the first required
            // view that is missing, either title or toggle.
            var id = R.id.title
            val title = view.findViewById<TextView>(id)
            if (title != null) {
                id = R.id.toggle
                val toggle = view.findViewById<SwitchCompat>(id)
                if (toggle != null) return SettingRowBinding(view as LinearLayout, title, toggle)
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
