/*
 * Binds one live product row: image, name, reduced price, discount labels and order button.
 * inflate gives the root the parent's layout params and attaches it only on request, then goes
 * through bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.mobilelive.widget.ProductDiscountView

/** The binding of product_item: a live product's image, name, price, labels and order button. */
class ProductItemBinding(
    val root: View,
    val ivProdImg: ImageView,
    val tvProductName: TextView,
    val tvReducePrice: TextView,
    val productDiscountView: ProductDiscountView,
    val btnOrder: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ProductItemBinding {
            val root = inflater.inflate(R.layout.product_item, parent, false)
            if (attachToParent) parent?.addView(root)
            // Routing through bind keeps a single list of lookups for both entry points.
            return bind(root)
        }

        /**
         * bind works on any view of product_item, whether it came from inflate here or from
         * elsewhere.
         */
        fun bind(view: View) = ProductItemBinding(
            view,
            view.findViewById(R.id.iv_prod_img),
            view.findViewById(R.id.tv_product_name),
            view.findViewById(R.id.tv_reduce_price),
            view.findViewById(R.id.product_discount_view),
            view.findViewById(R.id.btn_order),
        )
    }
}
