/*
 * Shows an offerwall screen: after an optional privacy-consent step it wires up the product list,
 * tabs and click and scroll listeners, then sends a visit request and loads offers through
 * AdRequest objects built from the "NStationSDK" preferences. Shared state lives in the
 * CampaignPresenter singleton and in the static AppConfig.offerWallType, which is set to OFFERWALL
 * on view creation and on each resume. onViewCreated must run before the other callbacks, since it
 * assigns the lateinit campaignProvider and prefs they read. hasTargetPackageInstalled judges an
 * offer's JSON package lists against the apps installed on the device.
 */
package app.offerwall

import android.app.Dialog
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ad.CampItem
import app.api.AdRequest
import app.binding.ChatPlusBinding
import app.camp.ui.ProductListAdapter
import app.campaign.CampaignPresenter
import app.campaign.NStationUtils
import app.campaign.OfferWallType
import config.AppConfig
import app.notice.ItemClickListener
import app.privacy.PrivacyPopup
import app.receivers.EventReceiver
import app.scroll.ScrollListener
import app.ui.tabs.TabListener
import app.visit.VisitCallback
import com.google.android.material.tabs.TabLayout
import com.eltarix.kshop.R
import com.mitetix.nstation.ui.fragment.LinearLayoutManagerWrapper
import device.ReceiverRegistrar
import java.util.Objects
import org.json.JSONObject

class OfferwallFragment : Fragment() {

    lateinit var tabLayout: TabLayout
    var adapter: ProductListAdapter? = null
    lateinit var topImageView: ImageView
    private lateinit var requestView: TextView
    var loadingDialog: Dialog? = null

    lateinit var campaignProvider: CampaignPresenter
    private lateinit var prefs: SharedPreferences

    var contentLayout: LinearLayout? = null
    var titleView: TextView? = null
    var subtitleView: TextView? = null
    lateinit var llErrorRefresh: View
    lateinit var tvRewardButton: View
    lateinit var tvErrorCode: TextView

    var offers: ArrayList<CampItem> = ArrayList()
    var banners: ArrayList<CampItem> = ArrayList()
    var carousels: ArrayList<CampItem> = ArrayList()
    var notices: ArrayList<CampItem> = ArrayList()
    var campaigns: ArrayList<CampItem> = ArrayList()
    var pendingOffers: ArrayList<CampItem> = ArrayList()

    /**
     * Registered in onViewCreated for two list actions and unregistered in onDestroy, so the two
     * calls stay paired over the fragment's life.
     */
    private val listChangeReceiver = EventReceiver(8, this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offerwall, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registrations from onViewCreated; the loading dialog is dismissed only if it
        // is still showing.
        requireContext().unregisterReceiver(listChangeReceiver)
        campaignProvider.unregisterAuthReceiver(requireContext())
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Mirrors onResume: here the header pager's flag goes false and its pending auto-scroll
     * runnable is removed, and there the flag goes true and the runnable is posted again.
     */
    override fun onPause() {
        super.onPause()
        adapter?.headerHolder?.viewPager?.let {
            it.isStopped = false
            it.handler.removeCallbacks(it.autoScrollRunnable)
        }
    }

    override fun onResume() {
        super.onResume()
        // The shared AppConfig.offerWallType is set again on every resume, because requestOffers checks
        // it.
        AppConfig.offerWallType = OfferWallType.OFFERWALL
        // Re-attaches the shared presenter to this fragment's context on every return to the
        // foreground.
        campaignProvider.attachContext(requireContext())
        adapter?.headerHolder?.viewPager?.let {
            it.isStopped = true
            // Restarts auto-scroll after delayTime milliseconds rather than at once.
            it.handler.postDelayed(it.autoScrollRunnable, it.delayTime.toLong())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppConfig.offerWallType = OfferWallType.OFFERWALL
        // Creates the process-wide presenter only once; later fragments reuse the same instance
        // and its state.
        if (CampaignPresenter.instance == null) {
            CampaignPresenter.instance = CampaignPresenter()
        }
        campaignProvider = CampaignPresenter.instance!!
        campaignProvider.attachContext(requireContext())

        val filter = IntentFilter("action_list_change")
        filter.addAction("ACTION_LIST_NOTIFICATION")
        ReceiverRegistrar.register(requireContext(), listChangeReceiver, filter)

        prefs = requireContext().getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)

        // Both flags default to false, so with no stored values the views are set up without the
        // popup.
        val preferPrivacyPopup = getPrefs().getBoolean("PREFER_PRIVACY_POPUP", false)
        val preferPrivacyAgree = getPrefs().getBoolean("PREFER_PRIVACY_AGREE", false)

        // Example: popup=true and agree=false shows the popup, which gets the view through the
        // binding; popup=false sets up the views whatever agree holds.
        if (!preferPrivacyPopup || preferPrivacyAgree) {
            setupViews(view)
        } else {
            PrivacyPopup(requireContext(), ChatPlusBinding(17, this@OfferwallFragment, view)).show()
        }
    }

    /**
     * Does nothing once the fragment is detached; otherwise it shows a transparent progress dialog
     * and sends a GET to hostUrl/req, whose reply goes to OfferResponseCallback.
     */
    fun requestOffers() {
        val context = context ?: return

        loadingDialog = Dialog(requireContext())
        loadingDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loadingDialog?.setContentView(ProgressBar(context))
        // Touches outside do not close the dialog; a cancel, such as the back key, goes to
        // FinishOnCancelListener.
        loadingDialog?.setCanceledOnTouchOutside(false)
        loadingDialog?.setOnCancelListener(FinishOnCancelListener(this@OfferwallFragment))
        loadingDialog?.show()

        var builder = AdRequest(
            requireContext().getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)
        )
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val carrier = telephonyManager.simOperatorName!!
        builder.requestUrl = "${builder.hostUrl}/req"
        builder.requestMethod = "GET"
        builder.callback = OfferResponseCallback(this@OfferwallFragment)
        val params = builder.params
        params["mkey"] = builder.mediaKey
        params["mckey"] = builder.mediaCampaignKey
        params["userid"] = builder.userId
        params["adid"] = builder.adId
        val age = builder.age
        // An age of -1 is left out of the query, while any other value, 0 included, is sent.
        if (age != -1) {
            params["age"] = age
        }
        params["gender"] = builder.gender
        params["carrier"] = carrier
        // The carousel asks for at most five items
        if (AppConfig.offerWallType == OfferWallType.CAROUSEL) {
            val count = builder.carouselCount
            params["count"] = if (count <= 5) count else 5
        }
        builder.send()
    }

    /**
     * Throws if called before onViewCreated has assigned prefs.
     */
    fun getPrefs(): SharedPreferences {
        return prefs
    }

    fun setupViews(view: View) {
        val root = this.activity
        // Only a host activity whose layout holds tv_ns_title gets its requestView shown and wired
        // and its subtitle hidden.
        if (root?.findViewById<TextView>(R.id.tv_ns_title) != null) {
            requestView = requireActivity().findViewById(R.id.requestView)
            requestView.setVisibility(View.VISIBLE)
            requestView.setOnClickListener(FragmentClickListener(this@OfferwallFragment, 0))
            requireActivity().findViewById<TextView>(R.id.tv_ns_title_sub).setVisibility(View.GONE)
        }

        tabLayout = view.findViewById(R.id.tabLayout)
        val benefitsLayout = view.findViewById<View>(R.id.benefitsLayout)
        val productListRecyclerView = view.findViewById<RecyclerView>(R.id.productList)
        productListRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        contentLayout = view.findViewById(R.id.linearLayout2)
        llErrorRefresh = view.findViewById(R.id.errorRefreshLayout)
        tvRewardButton = view.findViewById(R.id.rewardTaskRefreshText)
        tvErrorCode = view.findViewById(R.id.errorCodeText)
        titleView = view.findViewById(R.id.titleView)
        subtitleView = view.findViewById(R.id.subtitleView)

        adapter = ProductListAdapter(requireContext(), campaignProvider)

        // Benefits and tabs are shown unless the preference has been stored as false.
        if (getPrefs().getBoolean("PREFER_PURCHASE_BENEFITS_VISIBILITY", true)) {
            benefitsLayout.visibility = View.VISIBLE
            tabLayout.setVisibility(View.VISIBLE)
            tabLayout.addOnTabSelectedListener(TabListener(2, this@OfferwallFragment))
        } else {
            benefitsLayout.visibility = View.GONE
            tabLayout.setVisibility(View.GONE)
        }

        productListRecyclerView.adapter = adapter
        // Replaces the vertical LinearLayoutManager set above, so only this wrapper lays out the
        // list.
        productListRecyclerView.layoutManager = LinearLayoutManagerWrapper(1)

        topImageView = view.findViewById(R.id.topImageView)
        topImageView.setOnClickListener(ItemClickListener(5, productListRecyclerView, this@OfferwallFragment))

        productListRecyclerView.addOnScrollListener(ScrollListener(1, this@OfferwallFragment))

        // Starts a background thread whose runnable gets the context and the same kind of
        // OfferResponseCallback that requestOffers uses.
        Thread(io.sentry.cache.e(5, context, OfferResponseCallback(this@OfferwallFragment))).start()

        // Visit request: the same GET setup as requestOffers, but to hostUrl/visit, with only the
        // key, user and ad-id parameters, answered by VisitCallback.
        var builder = AdRequest(
            requireContext().getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)
        )
        builder.requestUrl = "${builder.hostUrl}/visit"
        builder.requestMethod = "GET"
        builder.callback = VisitCallback(22)
        val params = builder.params
        params["mkey"] = builder.mediaKey
        params["mckey"] = builder.mediaCampaignKey
        params["userid"] = builder.userId
        params["adid"] = builder.adId
        builder.send()
    }

    /**
     * Returns true if any detargetpackage entry is installed, or if targetpackage is non-empty and
     * none of its entries is installed. Example: detargetpackage ["a"] with "a" installed gives
     * true; targetpackage ["b","c"] with neither installed gives true; targetpackage [] or neither
     * key gives false. Each array element is cast to String, so a non-string entry throws
     * ClassCastException.
     */
    fun hasTargetPackageInstalled(offer: JSONObject): Boolean {
        // The detargetpackage list is checked first, and its first installed match returns at once
        // before targetpackage is looked at.
        if (offer.has("detargetpackage")) {
            val packages = offer.getJSONArray("detargetpackage")
            for (i in 0 until packages.length()) {
                if (NStationUtils.isPackageInstalled(requireContext().packageManager, packages.get(i) as String)) {
                    offer.optInt("campid", -1)
                    Objects.toString(packages.get(i))
                    return true
                }
            }
        }

        if (offer.has("targetpackage")) {
            val packages = offer.getJSONArray("targetpackage")
            // An empty targetpackage list counts as no restriction and returns false.
            if (packages.length() < 1) return false

            var anyInstalled = false
            // The loop keeps going after a match; the result is the same, since only whether any
            // match was found is used.
            for (i in 0 until packages.length()) {
                if (NStationUtils.isPackageInstalled(requireContext().packageManager, packages.get(i) as String)) {
                    anyInstalled = true
                }
            }

            if (!anyInstalled) {
                offer.optInt("campid", -1)
                packages.toString()
                return true
            }
        }
        return false
    }
}
