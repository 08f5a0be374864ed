/*
 * A page of the mobile live pager, kept abstract so each subclass supplies the broadcast (info)
 * and the page under the player (firstPage). onViewCreated binds the views, fills the title and
 * thumbnail, and on a fresh start puts the first page into fl_page. The product list and the chat
 * page then swap in through showPage, always replacing that one container. The detail and order
 * sheets open on the child fragment manager under their tags, and productDetailDialog finds the
 * detail sheet again by its tag.
 */
package E4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.media3.ui.PlayerView
import com.eltarix.kshop.R
import com.eltarix.kshop.model.AlertAction
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse.BrdInfo
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse.PrdList
import com.eltarix.kshop.ui.detail.DepthActivity
import com.eltarix.kshop.ui.mobilelive.MobileLiveActivity
import com.eltarix.kshop.ui.mobilelive.dialog.LiveProductOrderDialog
import com.eltarix.kshop.ui.mobilelive.fragment.LiveProductDetailFragment
import com.eltarix.kshop.ui.mobilelive.fragment.LiveProductFragment
import config.AppConfig
import extensions.DialogUtils
import extensions.getOrCompletion
import extensions.load
import extensions.showAlert
import productdetail.ProductDetailDialog

/**
 * A page of the mobile live pager: the broadcast's player and title over its own first page (the
 * chat, or the VOD's controls), which gives way to the product list, the product's detail and its
 * order sheet.
 */
abstract class LivePageFragment : Fragment(), LiveProductFragment.ProductListener,
    LiveProductDetailFragment.ProductDetailListener, LiveProductOrderDialog.ProductOrderListener {

    /**
     * Set only in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var playerView: PlayerView
    private lateinit var thumbnail: ImageView
    protected lateinit var notice: TextView
    private lateinit var controls: View
    /**
     * Lets the pager choose the controls' visibility before the view exists. It is applied once in
     * onViewCreated, and later changes go through showControls and hideControls.
     */
    private var initControlVisible = true

    /** The broadcast this page shows. */
    abstract val info: BrdInfo?

    /** The page under the player: the chat, or the VOD's controls. */
    abstract fun firstPage(): Fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_broadcast, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        playerView = view.findViewById(R.id.player_view)
        thumbnail = view.findViewById(R.id.iv_thumbnail)
        notice = view.findViewById(R.id.tv_notice)
        controls = view.findViewById(R.id.ll_controls)
        // INVISIBLE rather than GONE keeps the controls' space in the layout, so hiding them does
        // not shift the views around them.
        controls.visibility = if (initControlVisible) View.VISIBLE else View.INVISIBLE
        view.findViewById<TextView>(R.id.tv_title).text = info?.brdSchdNm
        // Falls back to the background image when the broadcast has no thumbnail URL.
        thumbnail.load(info?.thmbnlUrl ?: info?.backgroundImgUrl)
        // Only on a fresh creation: after a restore, the child fragment manager brings back
        // whatever page fl_page held, and adding the first page again would replace it.
        if (savedInstanceState == null) showPage(firstPage())
    }

    /**
     * Has effect only at the next onViewCreated, not on a view that already exists.
     */
    fun setInitControlVisible(visible: Boolean) {
        initControlVisible = visible
    }

    fun showControls() {
        // The view check skips the call before onViewCreated, when controls is not yet set, and
        // after the view is destroyed.
        if (view != null) controls.visibility = View.VISIBLE
    }

    fun hideControls() {
        if (view != null) controls.visibility = View.INVISIBLE
    }

    /** The screen is leaving: the page lets go of the player. */
    fun backPressed() {
        // Detaches the player from this page's view, but only while the view exists.
        if (view != null) playerView.player = null
    }

    protected fun showThumbnail(show: Boolean) {
        if (view != null) thumbnail.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showPage(page: Fragment) {
        // replace keeps exactly one page in fl_page. commitAllowingStateLoss also works after the
        // state is saved instead of throwing IllegalStateException, though such a change may not
        // survive a restore.
        childFragmentManager.beginTransaction().replace(R.id.fl_page, page).commitAllowingStateLoss()
    }

    /**
     * Hands the list its products and this page as listener; with no broadcast, productList is
     * null.
     */
    fun moveProductPage() = showPage(LiveProductFragment.new().also {
        it.productList = info?.prdList
        it.listener = this
    })

    /**
     * The detail sheet is dismissed first so it does not stay open over the chat page.
     */
    override fun moveChatPage() {
        (childFragmentManager.findFragmentByTag(ProductDetailDialog.TAG) as? ProductDetailDialog)?.dismiss()
        showPage(firstPage())
    }

    /** Shows or hides the controls of the whole screen, this page's with them. */
    fun hideChatFragment() {
        // Toggles from this page's controls: if they are visible, the activity hides all controls,
        // otherwise it shows them. Outside MobileLiveActivity nothing happens.
        val activity = activity as? MobileLiveActivity ?: return
        if (controls.visibility == View.VISIBLE) activity.hideControls() else activity.showControls()
    }

    /** Tells why a login is needed, and offers the login page. */
    fun moveLoginPage(@StringRes text: Int) {
        // Does nothing when the fragment is detached. The login page is pushed only when the alert
        // reports SecondAlertAction.
        val activity = activity ?: return
        activity.showAlert(text, getString(R.string.confirm), getString(R.string.txt_cancel)) {
            if (it is AlertAction.SecondAlertAction) DialogUtils.push(activity, DepthActivity.new(activity, AppConfig.loginUrl.getOrCompletion(), getString(R.string.login_complete)))
        }
    }

    /**
     * Shown under ProductDetailDialog.TAG so that productDetailDialog and moveChatPage can find
     * it.
     */
    override fun showDetailProductDialog(productInfo: PrdList) =
        ProductDetailDialog.new(productInfo, this).show(childFragmentManager, ProductDetailDialog.TAG)

    /**
     * The order sheet needs the broadcast's ids, so without info no sheet is shown.
     */
    override fun showOrderDialog(productInfo: PrdList) {
        val info = info ?: return
        LiveProductOrderDialog.new(info.brdSchdId, info.brdSchdNm, info.brdType, info.brdTrnsType, productInfo, this)
            .show(childFragmentManager, LiveProductOrderDialog.TAG)
    }

    /**
     * Null when no sheet is showing under that tag.
     */
    override val productDetailDialog: ProductDetailDialog?
        get() = childFragmentManager.findFragmentByTag(ProductDetailDialog.TAG) as? ProductDetailDialog
}
