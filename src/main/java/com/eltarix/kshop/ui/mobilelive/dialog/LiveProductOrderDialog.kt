/*
 * Shows a bottom-sheet order dialog for a product during a mobile live broadcast. It holds an
 * embedded product web page, the product image and name, and a button that opens an order deep
 * link. new() puts the program fields on the instance and passes the product through arguments,
 * which onCreate reads back before onCreateView builds the URLs. While the dialog is up, it hides
 * the close button of the ProductDetailDialog that the listener supplies, and shows it again on
 * dismiss.
 */
package com.eltarix.kshop.ui.mobilelive.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.eltarix.kshop.R
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse.PrdList
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.mobilelive.MobileLiveActivity
import databinding.LiveProductDialogBinding
import v4.DeepLinkHandler
import market.MarketManager
import productdetail.ProductDetailDialog
import util.HashUtils
import extensions.loadCircleImage

class LiveProductOrderDialog(val listener: ProductOrderListener? = null) :
    DialogFragment() {
    /**
     * These are set only by new() as plain fields, not through arguments.
     */
    private var programId: String? = null
    private var programName: String? = null
    private var streamLabel: String? = null
    private var streamType: String? = null
    private var productInfo: PrdList? = null

    private var productDetailDialog: ProductDetailDialog? = null

    private lateinit var webFragment: WebViewFragment

    private var _binding: LiveProductDialogBinding? = null
    private val binding: LiveProductDialogBinding get() = _binding!!

    /**
     * Builds the product page URL with area=buy and a UTF-8 encoded program name. If streamType is
     * "LV", it sends the encoded text "LIVE(label)", and the label falls back to "LV" when null or
     * empty, so a null label gives LIVE(LV). Any other streamType, null included, sends VOD.
     */
    private fun buildProductUrl(): String {
        return "${MarketManager.server}/mobilelive/mc/product/${productInfo?.prdId}?area=buy&dpCrnNm=AppPlayer&" +
                "pgmId=${programId}&pgmNm=${programName?.let { HashUtils.getEncodeUtf8(it) }}&" +
                "streamType=${if (streamType == "LV") HashUtils.getEncodeUtf8("LIVE(${if (streamLabel.isNullOrEmpty()) "LV" else streamLabel})") else "VOD"}"
    }

    private fun buildOrderUri(): Uri {
        return (if (streamType == "LV")
            "${MarketManager.server}/display/mc/product/${productInfo?.prdId}?dpCrnNm=AppPlayer&" +
                    "pgmId=${programId}&pgmNm=${programName?.let { HashUtils.getEncodeUtf8(it) }}&" +
                    "streamType=${HashUtils.getEncodeUtf8("LIVE(${if (streamLabel.isNullOrEmpty()) "LV" else streamLabel})")}"
        else
            "${MarketManager.server}/display/mc/product/${productInfo?.prdId}?dpCrnNm=AppPlayer&" +
                    "pgmId=${programId}&pgmNm=${programName?.let { HashUtils.getEncodeUtf8(it) }}&" +
                    "streamType=VOD")
            .run { Uri.parse("kshop://goWeb?type=mlive-order&url=${HashUtils.getEncodeUtf8(this)}") }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {

            @Suppress("DEPRECATION")
            productInfo = it.getParcelable(ARG_PRODUCT_INFO)
        }

        // This reference is read again in onResume.
        productDetailDialog = listener?.productDetailDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LiveProductDialogBinding.inflate(inflater, container, false)
        binding.run {
            // Built here rather than in new(), after onCreate has restored productInfo.
            webFragment = WebViewFragment.new(buildProductUrl()).apply {
                // Each loading change toggles the loading view and sets pull-to-refresh back to
                // DISABLED.
                setLoadHandler { _, isLoading ->
                    binding.loadingView.show(isLoading)
                    setRefreshMode(PullToRefreshBase.Mode.DISABLED)
                }
            }
            // commitAllowingStateLoss lets the replace run even after state has been saved, and
            // the transaction may then be lost on restore.
            childFragmentManager.beginTransaction().replace(R.id.fl_webView, webFragment)
                .commitAllowingStateLoss()

            ivProductImg.loadCircleImage(productInfo?.prdImgUrl ?: "")
            tvProductName.text = productInfo?.prdNm

            // Tapping anywhere on the root container closes the dialog, just as the close button
            // does.
            rootContainer.setOnClickListener { dismiss() }
            btnClose.setOnClickListener { dismiss() }
            btnMoveDetail.setOnClickListener {
                // Block repeated taps for a short moment
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, 500)
                // The order link opens only when the host is MobileLiveActivity; in any other host
                // the tap only disables the button for 500 ms.
                activity.let {
                    if (it is MobileLiveActivity)
                        DeepLinkHandler().handleUrl(it, null, buildOrderUri())
                }
            }
            return root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this point the binding getter throws, so no callback may reach binding once the
        // view is destroyed.
        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Restores the close button that onStart and onResume hid.
        productDetailDialog?.changeCloseButton(View.VISIBLE)
        super.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        // Hides the close button on the reference held so far, then refreshes that reference from
        // the listener for later calls.
        productDetailDialog?.changeCloseButton(View.INVISIBLE)
        productDetailDialog = listener?.productDetailDialog
    }

    override fun onStart() {
        super.onStart()
        productDetailDialog?.changeCloseButton(View.INVISIBLE)
        // Makes the window full width, as tall as its content and pinned to the bottom, with a
        // transparent background and no dim behind it.
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            setWindowAnimations(R.style.DialogAnimation)
        }
    }

    companion object {
        const val TAG = "orderDialog"
        private const val ARG_PRODUCT_INFO = "product_info"

        fun new(
            pgmId: String?,
            pgmNm: String?,
            streamLabel: String?,
            streamType: String?,
            productInfo: PrdList,
            listener: ProductOrderListener? = null
        ): LiveProductOrderDialog {
            return LiveProductOrderDialog(listener).apply {
                programId = pgmId
                programName = pgmNm
                this.streamType = streamType
                this.streamLabel = streamLabel

                val args = Bundle()
                args.putParcelable(ARG_PRODUCT_INFO, productInfo)
                arguments = args
            }
        }
    }

    /**
     * The listener supplies the ProductDetailDialog whose close button this dialog hides and
     * restores.
     */
    interface ProductOrderListener {
        val productDetailDialog: ProductDetailDialog?
    }
}
