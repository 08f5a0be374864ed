/*
 * Shows one live-broadcast product: its name, a price line, discount info and an embedded product
 * web page, plus chat and order actions. The product travels through the fragment arguments, is
 * read back in onCreate and drawn in onCreateView. Both click handlers forward to the
 * ProductDetailListener passed to the constructor. Create it with new so the arguments are filled
 * before onCreate runs.
 */
package com.eltarix.kshop.ui.mobilelive.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.eltarix.kshop.R
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse
import com.eltarix.kshop.ui.component.WebViewFragment
import api.PushRegistrar
import databinding.LiveProductDetailBinding
import util.HashUtils
import constant.ProductSaleType

/**
 * The listener is held only as a constructor property, not in the arguments Bundle; when it is
 * null, the chat and order taps do nothing.
 */
class LiveProductDetailFragment(val listener: ProductDetailListener? = null) : Fragment() {

    interface ProductDetailListener {
        fun moveChatPage()
        fun showOrderDialog(info: GetBroadcastMainListResponse.PrdList)
    }

    private var product: GetBroadcastMainListResponse.PrdList? = null
    private var binding: LiveProductDetailBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because binding is non-null only
     * between those two calls.
     */
    private val requireBinding get() = binding!!

    companion object {
        fun `new`(product: GetBroadcastMainListResponse.PrdList?,
                  listener: ProductDetailListener? = null): LiveProductDetailFragment =
            LiveProductDetailFragment(listener).apply {
                arguments = Bundle().apply {
                    // This key must match the one onCreate reads back.
                    putParcelable("product_info", product)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            product = it.getParcelable("product_info")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LiveProductDetailBinding.inflate(inflater, container, false)

        // With no product, nothing is bound and no click listeners are set, so the returned root
        // keeps its layout defaults.
        product?.let { product ->
            requireBinding.tvProductName.text = product.prdNm

            requireBinding.rootContainer.setOnClickListener { handleChatClick(it) }
            // Counseling-sale products show a fixed label instead of a number; all others show
            // prdPrice converted by HashUtils and placed into reduce_price_format.
            var price = if (product.prdSpTpCd == ProductSaleType.COUNSELING.code) {
                getString(R.string.counseling_price)
            } else {
                val displayFinalPrice = HashUtils.getConvertCurrency(product.prdPrice.toString())
                getString(R.string.reduce_price_format, displayFinalPrice)
            }

            requireBinding.tvReducePrice.text = price

            requireBinding.productDiscountView.setProductInfo(product)

            val webView = WebViewFragment.`new`(PushRegistrar.liveProductUrl(product.prdId)).apply {
                // Show the loading view while the page loads and keep pull-to-refresh off
                setLoadHandler { _, isBlindVisibility ->
                    requireBinding.loadingView.show(isBlindVisibility)
                    setRefreshMode(PullToRefreshBase.Mode.DISABLED)
                }
            }
            // The page goes into R.id.container, replacing any earlier child there.
            // commitAllowingStateLoss lets the transaction go through even after the state has
            // been saved.
            childFragmentManager.beginTransaction()
                    .replace(R.id.container, webView)
                    .commitAllowingStateLoss()

            requireBinding.btnOrder.setOnClickListener { handleOrderClick(product, it) }
        }
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be released while the fragment instance
        // itself lives on.
        binding = null
    }

    private fun handleChatClick(view: View) = listener?.moveChatPage()
    private fun handleOrderClick(productInfo: GetBroadcastMainListResponse.PrdList, view: View) =
        listener?.showOrderDialog(productInfo)
}
