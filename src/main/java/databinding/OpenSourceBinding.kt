/*
 * Binds the open-source licence list screen. inflate builds open_source without a parent and finds
 * the root layout, the back button and nineteen licence rows, license1 to license19, by id. A
 * caller can then attach one click handler per row without its own lookups.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import com.eltarix.kshop.R

/** The binding of open_source: the back button and the rows of the licences. */
class OpenSourceBinding(
    val root: View,
    val rootLayout: View,
    val back: View,
    val license1: View,
    val license2: View,
    val license3: View,
    val license4: View,
    val license5: View,
    val license6: View,
    val license7: View,
    val license8: View,
    val license9: View,
    val license10: View,
    val license11: View,
    val license12: View,
    val license13: View,
    val license14: View,
    val license15: View,
    val license16: View,
    val license17: View,
    val license18: View,
    val license19: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): OpenSourceBinding {
            // With a null parent, the root's layout attributes are not applied until it is set as
            // content or added to a view.
            val root = inflater.inflate(R.layout.open_source, null, false)
            // Arguments are positional: root, rootLayout, back, then license1 through license19 in
            // order. Adding a row needs a new field, a new id in the layout and a new argument in
            // the same place.
            return OpenSourceBinding(
                root,
                root.findViewById(R.id.rootLayout),
                root.findViewById(R.id.back),
                root.findViewById(R.id.license1),
                root.findViewById(R.id.license2),
                root.findViewById(R.id.license3),
                root.findViewById(R.id.license4),
                root.findViewById(R.id.license5),
                root.findViewById(R.id.license6),
                root.findViewById(R.id.license7),
                root.findViewById(R.id.license8),
                root.findViewById(R.id.license9),
                root.findViewById(R.id.license10),
                root.findViewById(R.id.license11),
                root.findViewById(R.id.license12),
                root.findViewById(R.id.license13),
                root.findViewById(R.id.license14),
                root.findViewById(R.id.license15),
                root.findViewById(R.id.license16),
                root.findViewById(R.id.license17),
                root.findViewById(R.id.license18),
                root.findViewById(R.id.license19),
            )
        }
    }
}
