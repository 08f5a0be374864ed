/*
 * Binds the present screen. inflate builds present without a parent, casts its root to
 * CoordinatorLayout, and finds the app bar, the TopBar and the loading view by id. Callers get
 * them together.
 */
package databinding

import android.view.LayoutInflater
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.component.LoadingView
import com.eltarix.kshop.ui.component.TopBar
import com.google.android.material.appbar.AppBarLayout

/** The binding of present: the app bar with its top bar, and the loading view. */
class PresentBinding(
    val root: CoordinatorLayout,
    val appBarLayout: AppBarLayout,
    val topBar: TopBar,
    val loadingView: LoadingView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): PresentBinding {
            // The cast throws ClassCastException if the layout's root is another type.
            val root = inflater.inflate(R.layout.present, null, false) as CoordinatorLayout
            return PresentBinding(
                root,
                root.findViewById(R.id.appBarLayout),
                root.findViewById(R.id.topBar),
                root.findViewById(R.id.loadingView),
            )
        }
    }
}
