/*
 * Binds the payment screen's title bar and loading view. inflate builds activity_payment without a
 * parent, so the caller must place the root itself, for example as content. Each view is looked up
 * by id under that root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.component.LoadingView

/** The binding of activity_payment: the title bar, and the loading view. */
class ActivityPaymentBinding(
    val root: View,
    val titleLabel: TextView,
    val backButton: View,
    val closeButton: View,
    val loadingView: LoadingView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityPaymentBinding {
            val root = inflater.inflate(R.layout.activity_payment, null, false)
            return ActivityPaymentBinding(
                root,
                root.findViewById(R.id.titleLabel),
                root.findViewById(R.id.backButton),
                root.findViewById(R.id.closeButton),
                root.findViewById(R.id.loadingView),
            )
        }
    }
}
