/*
 * Lists a broadcast's products in a RecyclerView and forwards user actions to a ProductListener.
 * The caller sets productList and listener as properties before the view is created. onCreateView
 * then shows the list, hides llContainer and wires a ProductAdapter. The adapter's item and order
 * callbacks come back through onItemClick and onOrderClick. Taps on the root container ask the
 * listener to open the chat page.
 */
package com.eltarix.kshop.ui.mobilelive.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.eltarix.kshop.R
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.mobilelive.adapter.ProductAdapter
import com.eltarix.kshop.ui.mobilelive.widget.ProductItemDecoration
import databinding.LiveProductBinding

class LiveProductFragment : Fragment(), ProductAdapter.OnProductItemClickListener {
    interface ProductListener {
        fun moveChatPage()
        fun showDetailProductDialog(productInfo: GetBroadcastMainListResponse.PrdList)
        fun showOrderDialog(productInfo: GetBroadcastMainListResponse.PrdList)
    }

    private var binding: LiveProductBinding? = null
    private val requireBinding get() = binding!!

    /**
     * Read only in onCreateView, so a list assigned after the view exists is not shown until the
     * view is created again.
     */
    var productList: List<GetBroadcastMainListResponse.PrdList>? = null
    var listener: ProductListener? = null

    /**
     * Initialized only when productList is non-null; reading it otherwise throws.
     */
    private lateinit var productAdapter: ProductAdapter

    private var webViewFragment: WebViewFragment? = null

    companion object {
        fun `new`(): LiveProductFragment {
            return LiveProductFragment()
        }
    }

    private fun handleChatClick(view: View) {
        listener?.moveChatPage()
    }

    private fun showOrderDialog(product: GetBroadcastMainListResponse.PrdList) {
        listener?.showOrderDialog(product)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LiveProductBinding.inflate(inflater, container, false)

        requireBinding.rootContainer.setOnClickListener { handleChatClick(it) }

        // When productList is null the adapter is never built and both rvProductList and
        // llContainer keep their layout visibility.
        productList?.let { list ->
            ViewCompat.setElevation(requireBinding.rvProductList, 10.0f)
            requireBinding.rvProductList.visibility = View.VISIBLE
            requireBinding.llContainer.visibility = View.GONE

            productAdapter = ProductAdapter(activity as Context).apply {
                setItemClickListener(this@LiveProductFragment)
            }
            productAdapter.setList(list)
            requireBinding.rvProductList.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = productAdapter
                // The divider drawable is asserted non-null, so a missing resource throws here.
                addItemDecoration(ProductItemDecoration(ContextCompat.getDrawable(context, R.drawable.ic_product_divider)!!))
            }

            // Once a list is shown, any held web page fragment is removed and the reference
            // cleared so it is not removed twice.
            webViewFragment?.also {
                childFragmentManager.beginTransaction()
                        .remove(it)
                        .commitAllowingStateLoss()

                webViewFragment = null
            }
        }
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Tapping a row opens the detail dialog, while the row's order button takes the onOrderClick
     * path below.
     */
    override fun onItemClick(productInfo: GetBroadcastMainListResponse.PrdList) {
        listener?.showDetailProductDialog(productInfo)
    }

    override fun onOrderClick(productInfo: GetBroadcastMainListResponse.PrdList) {
        showOrderDialog(productInfo)
    }
}
