/*
 * Shows product rows: a circular image, the name, a price line, discount labels, and an order
 * button. setList replaces the backing list, and redrawing is left to the caller. Taps on a row
 * and on its order button go to two separate methods of one optional listener.
 */
package com.eltarix.kshop.ui.mobilelive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.eltarix.kshop.R
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse
import constant.ProductType
import databinding.ProductItemBinding
import extensions.getConvertCurrency
import extensions.loadCircleImage

class ProductAdapter(val context: Context) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {
    private lateinit var binding: ProductItemBinding
    private val products = arrayListOf<GetBroadcastMainListResponse.PrdList>()
    private var itemClickListener: OnProductItemClickListener? = null

    override fun getItemCount(): Int = products.size

    fun setItemClickListener(onProductItemClickListener: OnProductItemClickListener) {
        itemClickListener = onProductItemClickListener
    }

    /**
     * Clears and then copies the list, so the adapter keeps its own list apart from the caller's.
     */
    fun setList(productList: List<GetBroadcastMainListResponse.PrdList>) {
        products.clear()
        products.addAll(productList)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(products[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        // This uses the adapter's constructor context rather than the parent's context for
        // inflation.
        binding = ProductItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return ProductViewHolder(binding.root)
    }

    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(productInfo: GetBroadcastMainListResponse.PrdList) {
            // views of this holder, not of the most recently created one
            val binding = ProductItemBinding.bind(itemView)

            // set product image info
            loadCircleImage(
                target = binding.ivProdImg,
                drawableRes = productInfo.prdImgUrl
            )
            // ViewCompat.setElevation takes pixels, so 13f is the same raw value on every screen
            // density.
            ViewCompat.setElevation(binding.ivProdImg, 13f)

            // set product name info
            binding.tvProductName.text = productInfo.prdNm

            // set product price info
            val price = if (productInfo.prdSpTpCd == ProductType.COUNSELING.code) {
                itemView.context.getString(R.string.visit_shopping_mall)
            } else {
                itemView.context.getString(R.string.left_paren_reduce_price, productInfo.prdPrice.toString().getConvertCurrency())
            }
            binding.tvReducePrice.text = price

            // product label info
            binding.productDiscountView.setProductInfo(productInfo)

            // Both listeners look up itemClickListener when clicked, so taps do nothing while it
            // is null.
            itemView.setOnClickListener {
                itemClickListener?.onItemClick(productInfo)
            }

            // This handler is on the order button, so its click goes to onOrderClick instead of
            // the row's onItemClick.
            binding.btnOrder.setOnClickListener {
                itemClickListener?.onOrderClick(productInfo)
            }
        }
    }

    /**
     * Callers implement both methods: onItemClick for a tap on the row and onOrderClick for its
     * order button.
     */
    interface OnProductItemClickListener {
        fun onItemClick(productInfo: GetBroadcastMainListResponse.PrdList)
        fun onOrderClick(productInfo: GetBroadcastMainListResponse.PrdList)
    }
}
