package loading

import android.view.View
import android.widget.RelativeLayout

/** The binding of layout loading: a full-screen progress overlay. */
class LoadingBinding(val root: RelativeLayout, val loadingView: RelativeLayout) {
    companion object {
        @JvmStatic
        fun bind(view: View): LoadingBinding {
            val root = view as RelativeLayout
            return LoadingBinding(root, root)
        }
    }
}
