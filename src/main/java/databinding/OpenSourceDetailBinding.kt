/*
 * Binds the licence detail screen. inflate builds open_source_detail without a parent and finds
 * the root layout, the back button, and the name and content texts by id. A caller can fill both
 * texts from one object.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.eltarix.kshop.R

/** The binding of open_source_detail: a licence's name and text, and the back button. */
class OpenSourceDetailBinding(
    val root: View,
    val rootLayout: View,
    val back: View,
    val name: TextView,
    val content: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): OpenSourceDetailBinding {
            val root = inflater.inflate(R.layout.open_source_detail, null, false)
            // Each lookup searches the inflated root and its descendants.
            return OpenSourceDetailBinding(
                root,
                root.findViewById(R.id.rootLayout),
                root.findViewById(R.id.back),
                root.findViewById(R.id.name),
                root.findViewById(R.id.content),
            )
        }
    }
}
