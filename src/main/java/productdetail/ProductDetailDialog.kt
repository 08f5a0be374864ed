/*
 * The product and listener are set only through new and go to a LiveProductDetailFragment placed
 * in the dialog's container. After recreation the child manager restores that fragment, while
 * these unsaved fields start null.
 */
package productdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.eltarix.kshop.R
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse.PrdList
import com.eltarix.kshop.ui.mobilelive.fragment.LiveProductDetailFragment

/**
 * A live product's detail (LiveProductDetailFragment) over the broadcast, with a close button that
 * the order sheet hides while it is over this dialog.
 */
class ProductDetailDialog : DialogFragment() {
    private var product: PrdList? = null
    private var listener: LiveProductDetailFragment.ProductDetailListener? = null
    private var closeButton: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A translucent theme without a title lets the broadcast show behind the detail.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_product_detail, container, false)
        closeButton = view.findViewById<View>(R.id.btn_detail_close).apply { setOnClickListener { dismiss() } }
        // Adding the child only without saved state keeps a restored child from being replaced by
        // a second copy; commitAllowingStateLoss does not throw if state was already saved.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_detail, LiveProductDetailFragment.new(product, listener))
                .commitAllowingStateLoss()
        }
        return view
    }

    fun changeCloseButton(visibility: Int) {
        // Does nothing before onCreateView has run.
        closeButton?.visibility = visibility
    }

    companion object {
        const val TAG = "ProductDetailDialog"

        fun new(product: PrdList, listener: LiveProductDetailFragment.ProductDetailListener) =
            ProductDetailDialog().apply {
                this.product = product
                this.listener = listener
            }
    }
}
