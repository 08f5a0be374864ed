/*
 * Binds the overlay screen's layout. inflate builds activity_overlay without a parent and finds
 * the body, the title label, the back and close buttons and the loading view by id under its root.
 * The screen can then set its title and wire both buttons from one object.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.component.LoadingView

/** The binding of activity_overlay: the sheet's body with its title bar, and the loading view. */
class ActivityOverlayBinding(
    val root: View,
    val body: View,
    val titleLabel: TextView,
    val backButton: View,
    val closeButton: View,
    val loadingView: LoadingView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityOverlayBinding {
            val root = inflater.inflate(R.layout.activity_overlay, null, false)
            return ActivityOverlayBinding(
                root,
                root.findViewById(R.id.body),
                root.findViewById(R.id.titleLabel),
                root.findViewById(R.id.backButton),
                root.findViewById(R.id.closeButton),
                root.findViewById(R.id.loadingView),
            )
        }
    }
}
