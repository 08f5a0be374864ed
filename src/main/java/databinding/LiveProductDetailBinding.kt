/*
 * Binds a live product's detail panel. inflate builds live_product_detail against the given parent
 * so the root gets its layout params, and adds it only if asked. It then finds the name and
 * reduced-price texts, the discount labels, the loading view and the order button by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.component.LoadingView
import com.eltarix.kshop.ui.mobilelive.widget.ProductDiscountView

/** The binding of live_product_detail: a product's name, price, labels, page loading and order button. */
class LiveProductDetailBinding(
    val root: View,
    val tvProductName: TextView,
    val tvReducePrice: TextView,
    val rootContainer: View,
    val productDiscountView: ProductDiscountView,
    val loadingView: LoadingView,
    val btnOrder: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveProductDetailBinding {
            val root = inflater.inflate(R.layout.live_product_detail, parent, false)
            // The root is added before the lookups, but they search the inflated root, not the
            // parent. Views elsewhere in parent with the same ids are never picked up.
            if (attachToParent) parent?.addView(root)
            return LiveProductDetailBinding(
                root,
                root.findViewById(R.id.tv_product_name),
                root.findViewById(R.id.tv_reduce_price),
                root.findViewById(R.id.root_container),
                root.findViewById(R.id.product_discount_view),
                root.findViewById(R.id.loading_view),
                root.findViewById(R.id.btn_order),
            )
        }
    }
}
