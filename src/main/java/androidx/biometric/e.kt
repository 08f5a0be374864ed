package androidx.biometric

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import loading.LoadingBinding

/**
 * A view binding of three views, read by the screens as e, i and v: the intro notice, the
 * toolbar (back, root, title), the license screens (root, list or text, toolbar) and the push
 * list (empty view, list, loading).
 */
class e(@JvmField val e: Any, @JvmField val i: Any, @JvmField val v: Any) {

    /** License list and detail: [kind] tells the screen apart and is not kept. */
    constructor(root: LinearLayout, content: View, toolbar: e, kind: Int) : this(root, content, toolbar)

    /** Push list: the root and close button are only checked for presence. */
    constructor(
        root: RelativeLayout,
        closeButton: ImageView,
        emptyView: LinearLayout,
        list: RecyclerView,
        loading: LoadingBinding,
    ) : this(emptyView, list, loading)

    companion object {
        /** Binds the toolbar layout: e = back button, i = its root, v = title. */
        @JvmStatic
        fun S(view: View): e {
            val back = view.findViewById<ImageView>(com.eltarix.kshop.R.id.toolbar_back)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(com.eltarix.kshop.R.id.toolbar_back))
            val title = view.findViewById<TextView>(com.eltarix.kshop.R.id.toolbar_title)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(com.eltarix.kshop.R.id.toolbar_title))
            return e(back, view, title)
        }
    }
}
