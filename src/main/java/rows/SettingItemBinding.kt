/*
 * Binds a setting_item row by looking up its action, title and value text views in that order. The
 * first view that is missing stops the lookup and throws a NullPointerException naming its
 * resource. The root must be a LinearLayout, or the cast fails.
 */
package rows

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.eltarix.kshop.R

/** The binding of layout setting_item: a title, a value and an action text. */
class SettingItemBinding(val root: LinearLayout, val action: TextView, val title: TextView, val value: TextView) {
    companion object {
        @JvmStatic
        fun bind(view: View): SettingItemBinding {
            // id always holds the last ID looked up, so the exception names the view that was
            // missing.
            var id = R.id.action
            val action = view.findViewById<TextView>(id)
            if (action != null) {
                id = R.id.title
                val title = view.findViewById<TextView>(id)
                if (title != null) {
                    id = R.id.value
                    val value = view.findViewById<TextView>(id)
                    if (value != null) return SettingItemBinding(view as LinearLayout, action, title, value)
                }
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
