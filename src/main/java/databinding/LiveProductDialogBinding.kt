/*
 * Binds the live order sheet. inflate builds live_product_dialog with the parent's layout params
 * and attaches it only when asked. It exposes the product image and name, the sheet's loading
 * view, and its close and move-to-detail buttons, found by id under the root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.component.LoadingView

/** The binding of live_product_dialog: the order sheet's product, its page's loading view and buttons. */
class LiveProductDialogBinding(
    val root: View,
    val loadingView: LoadingView,
    val ivProductImg: ImageView,
    val tvProductName: TextView,
    val rootContainer: View,
    val btnClose: View,
    val btnMoveDetail: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveProductDialogBinding {
            val root = inflater.inflate(R.layout.live_product_dialog, parent, false)
            // When attachToParent is false the root is returned unattached, and the caller decides
            // where it goes, such as a dialog's content view.
            if (attachToParent) parent?.addView(root)
            return LiveProductDialogBinding(
                root,
                root.findViewById(R.id.loading_view),
                root.findViewById(R.id.iv_product_img),
                root.findViewById(R.id.tv_product_name),
                root.findViewById(R.id.root_container),
                root.findViewById(R.id.btn_close),
                root.findViewById(R.id.btn_move_detail),
            )
        }
    }
}
