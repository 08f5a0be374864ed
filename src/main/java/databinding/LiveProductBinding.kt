/*
 * Binds the broadcast's product panel: its container, the product list and a second container.
 * inflate uses the parent for layout params and adds the root to it only when attachToParent is
 * set.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.eltarix.kshop.R

/** The binding of live_product: the broadcast's product list, or its empty notice. */
class LiveProductBinding(
    val root: View,
    val rootContainer: View,
    val rvProductList: RecyclerView,
    val llContainer: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveProductBinding {
            val root = inflater.inflate(R.layout.live_product, parent, false)
            // With attachToParent true but a null parent, the panel stays detached and has no
            // layout params.
            if (attachToParent) parent?.addView(root)
            return LiveProductBinding(
                root,
                root.findViewById(R.id.root_container),
                root.findViewById(R.id.rv_product_list),
                root.findViewById(R.id.ll_container),
            )
        }
    }
}
