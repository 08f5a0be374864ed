/*
 * Inflates the VOD control overlay with a show-product button and a hide-chat button, and forwards
 * each tap to a ChatListener set by the caller.
 */
package com.eltarix.kshop.ui.mobilelive.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.eltarix.kshop.R

class LiveVodControlFragment : Fragment() {

    interface ChatListener {
        fun moveProductPage()
        fun hideChatFragment()
    }

    var listener: ChatListener? = null

    /**
     * Must be set before onViewCreated; it decides once whether btn_show_product is visible or
     * gone.
     */
    var productExist = false
    var showProduct: Button? = null

    companion object {
        fun `new`(): LiveVodControlFragment = LiveVodControlFragment()
    }

    private fun handleProductClick(view: View) = listener?.moveProductPage()

    private fun handleHideClick(view: View) = listener?.hideChatFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_vod_control, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the button is not found, showProduct stays null and no product click listener is set.
        showProduct = view.findViewById<Button>(R.id.btn_show_product)?.apply {
            visibility = if (productExist) View.VISIBLE else View.GONE
            setOnClickListener { handleProductClick(it) }
        }
        view.findViewById<View>(R.id.btn_hide_chat).setOnClickListener { handleHideClick(it) }
    }
}
