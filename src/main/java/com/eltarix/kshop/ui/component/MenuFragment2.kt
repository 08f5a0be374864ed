/*
 * Builds a slide-in menu screen whose buttons, category grid and banner never navigate themselves:
 * each tap becomes an Action object handed to the host through the nullable action callback,
 * except the call, research and policy buttons, which also start work here. onCreateView wires
 * every listener and sizes the grid and banner once, while setup() re-reads login state, grade,
 * points and banner from AppConfig and AppPreferences into the existing views, and runs on each
 * onStart and when the receiver gets an intent. setReward shows or hides the reward row from a
 * numeric string. The phone button runs a permission flow that may loop through
 * onRequestPermissionsResult or open the system settings screen.
 */
package com.eltarix.kshop.ui.component

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.eltarix.kshop.R
import config.AppConfig
import com.eltarix.kshop.core.AppPreferences
import com.eltarix.kshop.core.JsonUtils
import com.eltarix.kshop.core.PermissionHelper
import com.eltarix.kshop.model.AlertAction
import com.eltarix.kshop.model.network.UIResponse
import com.eltarix.kshop.ui.detail.DepthActivity
import com.mitetix.nstation.ui.activity.NStationActivity
import java.text.DecimalFormat
import logging.Logger
import util.CookieHelper
import decoration.GridSpacingDecoration
import extensions.AppVersionUtil
import extensions.DialogUtils
import extensions.getOrCompletion
import extensions.load
import v4.DeepLinkHandler

class MenuFragment2 : Fragment() {
    companion object {
        fun new(): MenuFragment2 {
            return MenuFragment2()
        }
    }

    /**
     * Marker type for every request the menu sends to the host; the host decides what each one
     * does, and NoOpAction carries no data at all.
     */
    interface Action {
        class WebPageAction(val url: String, val title: String) : Action
        class GoWebAction(val url:String, val title: String?, val type: String) :Action
        class UrlAction(val url: String) :Action
        class DismissAction : Action
        class NoOpAction : Action
        class LoginAction(val url :String, val title: String) : Action
        class JoinAction(val url: String, val title: String) : Action
    }

    /**
     * Host-supplied handler; while it is null every tap that only invokes it does nothing. It must
     * be set before onCreateView, because the category adapter copies its value there and never
     * sees a later assignment.
     */
    var action: ((MenuFragment2.Action) -> Unit)? = null

    /**
     * On any non-null intent it re-runs setup(), so login and banner views refresh without
     * recreating the fragment.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            setup()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is not kept across configuration changes, so a new instance runs
        // onCreateView and rewires all listeners.
        this.retainInstance = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.menufragment2_layout, container, false)
        // Both branches pad the content below the status bar; only on API R and above is the
        // bottom header also padded by the navigation bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            v.findViewById<View>(R.id.menu_fragment_content_container).setPadding(
                0,
                CookieHelper.getResourcesHeight(
                    requireContext(),
                    "status_bar_height"
                ), 0, 0
            )
            v.findViewById<View>(R.id.menu_fragment_bottom_header).setPadding(
                0, 0, 0,
                CookieHelper.getResourcesHeight(
                    requireContext(),
                    "navigation_bar_height"
                )
            )
        } else {
            v.findViewById<View>(R.id.menu_fragment_content_container).setPadding(
                0,
                CookieHelper.getResourcesHeight(
                    requireContext(),
                    "status_bar_height"
                ), 0, 0
            )
        }
        // Tapping the logged-in header opens the same page as the my-shopping button.
        v.findViewById<View>(R.id.login_menu_container).setOnClickListener {
            action?.invoke(Action.WebPageAction(
                url = AppConfig.url.myPage.getOrCompletion(),
                title = "마이쇼핑"
            ))
        }
        v.findViewById<View>(R.id.c_btn).setOnClickListener {
            action?.invoke(Action.DismissAction())
        }

        v.findViewById<View>(R.id.login_btn).setOnClickListener {
            action?.invoke(Action.LoginAction(AppConfig.loginUrl.getOrCompletion(), "로그인"))
        }

        v.findViewById<View>(R.id.join_btn).setOnClickListener {
            action?.invoke(Action.JoinAction(AppConfig.joinUrl.getOrCompletion(), "회원가입"))
        }

        v.findViewById<View>(R.id.myshopping_btn).setOnClickListener {
            action?.invoke(Action.WebPageAction(
                url = AppConfig.url.myPage.getOrCompletion(),
                title = "마이쇼핑"
            ))

        }
        v.findViewById<View>(R.id.delivery_btn).setOnClickListener {
            action?.invoke(Action.WebPageAction(
                url = AppConfig.url.delivery.getOrCompletion(),
                title = "주문배송"
            ))
        }
        v.findViewById<View>(R.id.like_btn).setOnClickListener {
            action?.invoke(Action.WebPageAction(
                url = AppConfig.url.favoriteProduct.getOrCompletion(),
                title = "찜한상품"
            ))
        }
        v.findViewById<View>(R.id.savepoint_btn).setOnClickListener {
            action?.invoke(Action.WebPageAction(
                url = AppConfig.url.savePoint.getOrCompletion(),
                title = "적립금"
            ))
        }

        v.findViewById<View>(R.id.coupon_btn).setOnClickListener {
            action?.invoke(
                Action.WebPageAction(
                    url =AppConfig.url.coupone.getOrCompletion(),
                    title = "쿠폰"
                )
            )
        }
        val categoryRecyclerView = v.findViewById<RecyclerView>(R.id.category_recycler_view)
        // Passes the current value of action, so later changes to the field do not reach category
        // clicks.
        categoryRecyclerView.adapter =CategoryAdapter(action)

        // When the smallest screen width is at least 585dp the layout is capped at
        // max_display_width; otherwise the full pixel width is used.
        var displayWidth = if (categoryRecyclerView.context.resources.configuration.smallestScreenWidthDp >= 585) {
            categoryRecyclerView.context.resources.getDimensionPixelSize(R.dimen.max_display_width)
        } else {
            categoryRecyclerView.context.resources.displayMetrics.widthPixels
        }
        var itemWidth = categoryRecyclerView.context.resources.getDimensionPixelSize(R.dimen.item_delivery_width)
        // space left over by three items and the side padding, split between the two gaps
        var categoryCellWidth =
            displayWidth - (categoryRecyclerView.context.resources.getDimensionPixelSize(R.dimen.category_cell_padding) * 2) -
                    (itemWidth * 3)
        // Example: display 1080px, padding 40px, item 300px gives 1080 - 80 - 900 = 100, so each
        // gap is 50px; a negative or zero remainder gives 0 instead of a negative spacing.
        if (categoryCellWidth > 0) {
            categoryCellWidth /= 2
        } else {
            categoryCellWidth = 0
        }
        // Three columns, with the computed horizontal gap and the category_cell_height dimension
        // as vertical spacing.
        categoryRecyclerView.addItemDecoration(
            GridSpacingDecoration(
                3,
                categoryCellWidth,
                categoryRecyclerView.context.resources.getDimensionPixelSize(R.dimen.category_cell_height)
            )
        )

        val mainBannerImageView = v.findViewById<View>(R.id.main_banner_image_view)
        val maxDisplayWidth =
            if (mainBannerImageView.context.resources.configuration.smallestScreenWidthDp >= 585) {
                mainBannerImageView.context.resources.getDimensionPixelSize(R.dimen.max_display_width)
            } else {
                mainBannerImageView.context.resources.displayMetrics.widthPixels
            }

        // The banner keeps a fixed 0.24 height-to-width ratio: with a 1080px width it becomes
        // 259.2px, truncated to 259 by toInt().
        val mainBannerHeight = 0.24f * maxDisplayWidth

        // Layout params are edited in place before the view is attached, so the new size takes
        // effect at the first layout pass.
        mainBannerImageView.layoutParams.width = maxDisplayWidth
        mainBannerImageView.layoutParams.height = mainBannerHeight.toInt()
        mainBannerImageView.setOnClickListener {

            action?.invoke(
                Action.UrlAction(
                    url =AppConfig.banner.linkUrl.getOrCompletion()
                )
            )
        }

        // Closes the menu first, then starts the call-permission flow, which may place the call
        // immediately.
        v.findViewById<View>(R.id.bottom_call_btn).setOnClickListener {
            action?.invoke(Action.DismissAction())
            requestCallPermission()
        }
        v.findViewById<View>(R.id.bottom_research_btn).setOnClickListener {
            action?.invoke(Action.DismissAction())
            // Builds a kshop goWeb deep link with type sub1 and the store URL, and lets
            // DeepLinkHandler route it from the host activity rather than through action.
            val uri = Uri.parse("kshop://goWeb?type=sub1&url=" + AppConfig.ui.url.entrStore)
            DeepLinkHandler().handleUrl(activity, null, uri)

        }
        v.findViewById<View>(R.id.bottom_ads_btn).setOnClickListener {
            action?.invoke(Action.NoOpAction())
        }
        // Three outcomes: logged in with a non-empty encCstId opens NStationActivity after init
        // and analytics; logged in with an empty id does nothing beyond dismissing; logged out
        // opens the login URL in DepthActivity under the policy title.
        v.findViewById<View>(R.id.policy_container).setOnClickListener {
            action?.invoke(Action.DismissAction())
            activity?.let { activity ->
                if(AppPreferences.getInstance().isLogin) {
                    if (!AppConfig.customer.encCstId.isNullOrEmpty()) {
                        // Initialisation and the analytics event run before the activity is
                        // pushed.
                        AppVersionUtil.initNStation(activity)
                        JsonUtils.sendGaForNStation(activity)
                        activity.run {
                            DialogUtils.push(
                                this,
                                Intent(this, NStationActivity::class.java)
                            )
                        }
                    }

                }else{
                    activity.run {
                        DialogUtils.push(
                            this,
                            DepthActivity.new(
                                this,
                                AppConfig.loginUrl.getOrCompletion(),
                                getString(R.string.title_nstation_cash_policy)
                            )
                        )
                    }

                }
            }

        }
        return v
    }

    override fun onStart() {
        super.onStart()
        // Refreshes login-dependent views every time the fragment becomes visible, since their
        // data can change while it is stopped.
        setup()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Does nothing once the fragment is detached. PermissionHelper reports the outcome through the
     * callback; when granted the dial intent starts at once.
     */
    private fun requestCallPermission() {
        val activity = activity ?: return
        PermissionHelper.checkPermissions(
            activity,
            "phone"
        ) { granted: Boolean ->
            if (granted) {
                val intent = Intent(
                    Intent.ACTION_CALL,
                    Uri.parse(
                        "tel:1500-0000"
                    )
                )
                startActivity(intent)
            } else {
                // shouldShowRequestPermissionRationale returns false when the permission was never
                // asked for or was refused with no more prompts; only in that case is the stored
                // flag consulted.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        Manifest.permission.CALL_PHONE
                    )
                ) {
                    // The first such refusal just records the flag; any later one shows the alert
                    // that leads to app settings.
                    if (!AppPreferences.getInstance().isCallPermissionIgnored) {
                        AppPreferences.getInstance().isCallPermissionIgnored = true
                    } else {
                        showPermissionSettingsAlert()
                    }
                }
                // The callback's value; the result of the flow is carried only by the side effects
                // above.
                null
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Walks permissions and grantResults in step, so both arrays are read at the same index.
        for (i in permissions.indices) {
            val permission = permissions[i]
            val grantResult = grantResults[i]
            if (permission == Manifest.permission.CALL_PHONE) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    // Re-entering the flow after a grant makes checkPermissions report granted,
                    // which then places the call.
                    requestCallPermission()
                }
            }
        }
    }

    private fun showPermissionSettingsAlert() {
        val msg = getString(R.string.text_request_call_permission_settings_during_use)
        // Returns without an alert if the fragment has no activity.
        val context = activity ?: return
        DialogUtils.showAlert(
            context,
            msg,
            "확인",
            "취소"
        ) { action: AlertAction ->
            if (action is AlertAction.SecondAlertAction) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", activity?.packageName, null)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Every lookup goes through getView()?, so calling this before the view exists or after it is
     * destroyed does nothing. It resets the scroll to the top before refilling.
     */
    fun setup() {
        getView()?.findViewById<ScrollView>(R.id.scroll_layout)?.scrollTo(0, 0)
        if(AppPreferences.getInstance().isLogin) {
            getView()?.findViewById<TextView>(R.id.user_name_text_view)?.apply {
                text = context.resources.getString(R.string.text_login_label, AppPreferences.getInstance().userName)
            }
            getView()?.findViewById<ImageView>(R.id.user_grade_image_view)?.apply {
                visibility = View.VISIBLE

                // Only the three listed grade codes show a badge with a content description; any
                // other value, including null, hides the badge and clears its description.
                when(AppConfig.customer.cstGdTpCd)
                {
                    "111" -> {
                        setImageResource(R.drawable.ucplus_gold)
                        contentDescription = "골드"
                    }
                    "121" -> {
                        setImageResource(R.drawable.ucplus_silver)
                        contentDescription = "실버"
                    }
                    "131" -> {
                        setImageResource(R.drawable.ucplus_bronze)
                        contentDescription = "패밀리"
                    }
                    else -> {
                        visibility = View.GONE
                        contentDescription = null
                    }

                }

            }
            // Points and coupon count are shown as the strings AppConfig holds, without
            // formatting.
            getView()?.findViewById<TextView>(R.id.saving_text_view)?.text = AppConfig.saveMoney
            getView()?.findViewById<TextView>(R.id.coupon_text_view)?.text = AppConfig.couponCount
            // The logged-in header is made focusable only while visible, so accessibility focus
            // does not land on a hidden container.
            getView()?.findViewById<ViewGroup>(R.id.login_menu_container)?.apply {
                visibility = View.VISIBLE
                isFocusable = true
            }
            getView()?.findViewById<ViewGroup>(R.id.not_login_menu_container)?.visibility= View.GONE

            // The delivery menu section is shown only to logged-in users.
            getView()?.findViewById<ViewGroup>(R.id.menu_delivery_container)?.visibility= View.VISIBLE
        }else{
            getView()?.findViewById<ViewGroup>(R.id.login_menu_container )?.apply {
                visibility = View.GONE
                isFocusable = false
            }
            getView()?.findViewById<ViewGroup>(R.id.not_login_menu_container)?.visibility= View.VISIBLE

            getView()?.findViewById<ViewGroup>(R.id.menu_delivery_container)?.visibility= View.GONE
        }
        val imgUrl = AppConfig.banner.imgUrl
        // A null or blank banner URL clears the image as well as hiding it, so a stale picture
        // cannot reappear when it is shown again.
        if(imgUrl.isNullOrBlank()){
            getView()?.findViewById<ImageView>(R.id.main_banner_image_view)?.apply {
                setImageDrawable(null)
                visibility = View.GONE
            }
        }else{
            getView()?.findViewById<ImageView>(R.id.main_banner_image_view)?.apply {
                visibility = View.VISIBLE
                // Visibility is set before loading so the view already has its size when the image
                // arrives.
                load(imgUrl)
            }
        }
    }

    /**
     * Null, empty or exactly "0" hides the reward row and divider and clears the text. The
     * comparison is case-sensitive and exact, so "00" goes to the else branch, is parsed to 0 and
     * shown as "0".
     */
    fun setReward(data: String? = null){
        Logger.d("MenuFragment:setReward data $data")
        if(data.isNullOrEmpty() || data.equals("0",false)){
            getView()?.findViewById<ViewGroup>(R.id.policy_container)?.visibility = View.GONE
            getView()?.findViewById<View>(R.id.policy_divider)?.visibility = View.GONE
            getView()?.findViewById<TextView>(R.id.reward_text_view)?.text = ""

        }else{
            try {
                // Parses as Long and groups thousands: "1234567" becomes "1,234,567". Non-numeric
                // input throws here, before any view changes, so the row keeps its previous state
                // and the error is only logged.
                val formattedNumber = DecimalFormat("#,###").format(data.toLong())
                getView()?.findViewById<ViewGroup>(R.id.policy_container)?.visibility = View.VISIBLE
                getView()?.findViewById<View>(R.id.policy_divider)?.visibility = View.VISIBLE
                getView()?.findViewById<TextView>(R.id.reward_text_view)?.text = formattedNumber
            }catch (e: Exception){
                Logger.e("MenuFragment:setReward" ,e)
            }
        }

    }

    /**
     * Looks up the icon and title views once per holder so binding does not search the layout
     * again.
     */
    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: View
        val title: TextView

        init {
            icon = itemView.findViewById(R.id.order_icon_view)
            title = itemView.findViewById(R.id.order_title_text_view)
        }
    }

    /**
     * Lists AppConfig.category directly and keeps no copy, so the row count and contents reflect
     * that list each time they are read.
     */
    class CategoryAdapter
    constructor(val action: ((MenuFragment2.Action) -> Unit)?) :
        RecyclerView.Adapter<CategoryViewHolder>() {
        override fun getItemCount(): Int {
            return AppConfig.category.size
        }

        // Maps a category label to its icon by exact string match; any label not listed, including
        // a changed spelling, gets category_menu_0.
        fun getImageRes(name: String): Int {
           return  when(name)
            {
                "화장품/이미용"->R.drawable.category_menu_2
                "식품/건강"->R.drawable.category_menu_5
                "패션슈즈/잡화"->R.drawable.category_menu_3
                "의류/언더웨어"->R.drawable.category_menu_4
                "가구/인테리어"->R.drawable.category_menu_6
                "가전/디지털"->R.drawable.category_menu_1
                "주방/생활/애견"->R.drawable.category_menu_7
                "스포츠/레저"->R.drawable.category_menu_8
                "여행/문화"->R.drawable.category_menu_9
                else -> R.drawable.category_menu_0
            }
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, i: Int) {
            val order = AppConfig.category[i]
            // text.toString() turns a null label into "null", which falls through to the default
            // icon.
            holder.icon.setBackgroundResource(getImageRes(order.text.toString()))
            holder.title.text = order.text
            // A new listener is set on every bind, replacing the one from the item the recycled
            // view showed before.
            holder.itemView.setOnClickListener { view -> bindCategoryClick(order,this,view) }
        }

        // Sends a GoWebAction of type sub1 with an empty title; the adapter argument is always
        // this adapter, so its copied callback is used.
        private fun bindCategoryClick(order: UIResponse.Data.LNB.Category,adapter: MenuFragment2.CategoryAdapter, view: View) {
            val action = Action.GoWebAction(order.linkUrl.getOrCompletion(), type = "sub1", title = "")
            adapter.action?.invoke(action)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CategoryViewHolder {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.bottom_views_example_cell, viewGroup, false)
            return CategoryViewHolder(v)
        }
    }

}
