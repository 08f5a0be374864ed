package o4

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.component.LoadingView

/** The binding of live_activity (the mobile live screen): its close button and loading view. */
class LiveActivityBinding(
    val root: FrameLayout,
    val ivClose: View,
    val loadingView: LoadingView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): LiveActivityBinding {
            val root = inflater.inflate(R.layout.live_activity, null, false) as FrameLayout
            return LiveActivityBinding(root, root.findViewById(R.id.ivClose), root.findViewById(R.id.loadingView))
        }
    }
}
