/*
 * Binds the home screen's layout. inflate builds home without a parent, casts its root to
 * CoordinatorLayout, and finds the app bar, top bar, loading view and no-network view by id.
 * Callers get all of them as one object.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.component.LoadingView
import com.google.android.material.appbar.AppBarLayout

/** The binding of home: the app bar with its top bar, the loading view and the no-network notice. */
class HomeBinding(
    val root: CoordinatorLayout,
    val appBarLayout: AppBarLayout,
    val topBar: View,
    val loadingView: LoadingView,
    val defaultNetworkView: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): HomeBinding {
            // The cast throws ClassCastException if the layout's root is not a CoordinatorLayout.
            val root = inflater.inflate(R.layout.home, null, false) as CoordinatorLayout
            return HomeBinding(
                root,
                root.findViewById(R.id.appBarLayout),
                root.findViewById(R.id.topBar),
                root.findViewById(R.id.loadingView),
                root.findViewById(R.id.defaultNetworkView),
            )
        }
    }
}
