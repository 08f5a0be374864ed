/*
 * Drives the offer-wall campaign flow. It turns server JSON rows into CampItem objects, decides
 * whether a tapped AdCampaign has its state queried or is joined, and confirms before opening the
 * campaign's app. It also sends reward and agent-join requests through AdRequest and builds a
 * percent-encoded OAuth authorize URL from its fields. attachContext must run before any method
 * that reads prefs, because prefs throws until spf holds the SharedPreferences that attachContext
 * stores. The default constructor maps server error codes to string resources.
 */
package app.campaign

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.Toast

import app.ad.AdBanner
import app.ad.AdCampaign
import app.ad.CampItem
import app.api.AdRequest
import app.api.ErrorCodeMap
import app.camp.ui.ProductListAdapter
import app.campaign.sheet.CampaignStateCallback
import app.receivers.EventReceiver
import app.ui.handlers.DialogButtonListener
import app.ui.handlers.DialogClickListener
import com.eltarix.kshop.R
import com.mitetix.nstation.ui.activity.WebViewActivity

import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashSet

import kotlin.Pair

import org.json.JSONArray
import org.json.JSONObject

// The same fields back both the campaign flow and the OAuth authorize URL (client id, locale, network, version, auth type).
class CampaignPresenter {

    var receiver: Any? = null
    var context: Context? = null
    var state: Any? = null
    var redirectUri: Any? = null
    var spf: Any? = null
    var authType: Any? = null
    var errorMessages: ErrorCodeMap = ErrorCodeMap()
    var version: HashSet<Any> = HashSet()

    /**
     * Unwraps spf as SharedPreferences and throws while spf is null, so every request-building
     * method here depends on attachContext having run first.
     */
    val prefs: SharedPreferences
        get() {
            val prefix: SharedPreferences? = spf as SharedPreferences?
            if (prefix != null) {
                return prefix
            } else {
                throw UninitializedPropertyAccessException("lateinit property spf has not been initialized")
            }
        }

    constructor() {
        // Keys are server error codes as strings; for example "410" resolves to the
        // invalid-campaign-id message.
        errorMessages = ErrorCodeMap().apply {
            put("401", R.string.error_invalid_access_key)
            put("403", R.string.error_invalid_media_key)
            put("402", R.string.error_secure_area_protected)
            put("502", R.string.error_cs_system_not_approved)
            put("504", R.string.error_cs_service_not_approved)
            put("406", R.string.error_unapproved_cp)
            put("407", R.string.error_unapproved_media)
            put("500", R.string.error_internal_server)
            put("501", R.string.error_not_implemented)
            put("900", R.string.error_unknown_error)
            put("410", R.string.error_invalid_campaign_id)
            put("411", R.string.error_invalid_join_code)
            put("503", R.string.error_user_age_not_allowed)
            put("509", R.string.error_user_country_not_allowed)
        }
        version = HashSet<Any>()
    }

    // Leaves the error map and set unset; used for building the authorize URL.
    @Suppress("UNUSED_PARAMETER")
    constructor(variant: Int)

    companion object {
        var instance: CampaignPresenter? = null

        // Copies one JSON row into a CampItem, keeping its list position idx and layout in first
        // and second. Missing ints default to -1 and missing strings to empty, except browsertype
        // (1), retentionsec (30) and rewardprice (0.0); retentiontype and nstkey use optString's
        // own empty default.
        fun parseCampaign(rowObject: JSONObject, idx: Int, layout: Int): CampItem {
            val campaign = CampItem()

            campaign.first = idx
            campaign.second = layout
            campaign.campId = rowObject.optInt("campid", -1)

            campaign.bm = rowObject.optInt("bm", -1)
            campaign.bmCheck = rowObject.optInt("bmcheck", -1)
            campaign.name = rowObject.optString("name", "")
            rowObject.optString("engname", "")

            campaign.detailPage = rowObject.optInt("detailpage", -1)
            campaign.packageName = rowObject.optString("package", "")

            rowObject.optString("ctvurl", "")
            rowObject.optInt("ctvwidth", -1)
            rowObject.optInt("ctvheight", -1)

            campaign.joinDesc = rowObject.optString("joindesc", "")
            rowObject.optString("rewardcondition", "")
            campaign.rewardDesc = rowObject.optString("rewarddesc", "")
            rowObject.optString("notice", "")

            campaign.cta = rowObject.optString("cta", "")
            rowObject.optString("category", "")

            campaign.rewardPrice = rowObject.optDouble("rewardprice", 0.0)
            campaign.priceMark = rowObject.optString("pricemark", "")

            rowObject.optInt("cpsprice", -1)
            campaign.cpsDcPrice = rowObject.optInt("cpsdcprice", -1)
            rowObject.optString("carrier", "")

            rowObject.optInt("targetagemin", -1)
            rowObject.optInt("targetagemax", -1)
            rowObject.optInt("gender", -1)

            campaign.retentionType = rowObject.optString("retentiontype")
            campaign.nstKey = rowObject.optString("nstkey")

            campaign.convFlag = rowObject.optInt("convflag", -1)
            campaign.orderSeq = rowObject.optInt("orderseq", -1)

            campaign.browserType = rowObject.optInt("browsertype", 1)
            campaign.retentionSec = rowObject.optInt("retentionsec", 30)

            val tempList = arrayListOf<AdBanner>()
            // The row must carry a "ctv" array: when it is absent, optJSONArray returns null and
            // the !! throws, so the whole row fails.
            val itemList: JSONArray = rowObject.optJSONArray("ctv")!!
            for (count in 0 until itemList.length()) {
                // An entry that is not a JSON object is skipped without failing the row, so
                // ctvList can be shorter than the array.
                try {
                    val bannedObj = itemList.getJSONObject(count)
                    val item = AdBanner(
                        bannedObj.optInt("ctvid", 0),
                        bannedObj.optString("nativeurl", ""),
                        bannedObj.optString("iconurl", ""),
                        bannedObj.optString("viewurl", ""),
                        bannedObj.optString("impurl", "")
                    )

                    tempList.add(item)
                }
                catch (ignore: Exception) {}
            }

            campaign.ctvList = tempList
            return campaign
        }
    }


    /**
     * A non-null authType blocks every tap with a toast. For bm_key 2 or 3, an installed package
     * only has its state queried (CampaignStateCallback kind 1), and a missing one goes through
     * joinCampaign. Every other campaign is joined here with CampaignActionCallback kind 1, where
     * joinCampaign uses kind 0.
     */
    fun navigateCampaign(campaign: AdCampaign) {

        if (authType != null) {
            Toast.makeText(
                context,
                R.string.minigame_already_started,
                Toast.LENGTH_LONG
            ).show()
            return
        }

        if (campaign.bm_key == 3 || campaign.bm_key == 2) {
            val appContext = context
            // context must be set, and a null campaignPackage makes isPackageInstalled throw.
            val appStatus = appContext!!.packageManager
            if (NStationUtils.isPackageInstalled(appStatus, campaign.campaignPackage)) {
                val spf = prefs
                val conf = AdRequest(spf)
                val campId = campaign.campaignId
                conf.requestState(campId, CampaignStateCallback(campId, 1, this))
            } else
                joinCampaign(campaign)
            return
        }

        val spf = prefs
        val conf = AdRequest(spf)
        val campId = campaign.campaignId
        // A null or empty ctvList gives a null banner type.
        val bannerType = (campaign.ctvList?.firstOrNull() as AdBanner?)?.bannerType
        val activityList = NStationUtils.activityStates
        // The Android ID and the SIM operator name go with the join request; simOperatorName is
        // asserted non-null, so a null there throws before anything is sent.
        val androidId = Settings.Secure.getString(
            context!!.contentResolver, "android_id"
        )
        val operatorName =
            (context!!.getSystemService("phone") as TelephonyManager).simOperatorName!!
        conf.requestJoin(
            campId,
            bannerType,
            androidId,
            operatorName,
            CampaignActionCallback(this, campaign, 1)
        )
    }

    /**
     * Looks for a launcher activity in the campaign's package. If one exists, the first match
     * becomes an explicit intent that the confirmation dialog's positive button hands to
     * DialogClickListener. Otherwise a not-exist dialog routes the positive button to
     * CampaignDialogClickListener.
     */
    fun launchCampaignApp(campaign: AdCampaign, activity: Activity) {

        val packageManager = activity.packageManager
        val packageName: String = campaign.campaignPackage.toString()
        val validate = Intent(Intent.ACTION_MAIN)
        validate.addCategory(Intent.CATEGORY_LAUNCHER)
        validate.setPackage(packageName)

        val apps = packageManager.queryIntentActivities(validate, 0)
        if (!apps.isEmpty()) {

            val appIntent = Intent()
            appIntent.component = ComponentName(
                apps[0].activityInfo.packageName,
                apps[0].activityInfo.name
            )

            val appBuilder = g.e(activity)
                .apply {
                    a.e = a.a.getText(R.string.alert)
                    a.g = a.a.getText(R.string.campaign_install_check_msg)
                }
                .setPositiveButton(R.string.yes, DialogClickListener(activity, appIntent, campaign, this))
                .setNegativeButton(R.string.no, DialogButtonListener(2))

            appBuilder.a()

        } else {

            val appBuilder = g.e(activity)
                .apply {
                    a.e = a.a.getText(R.string.alert)
                    a.g = a.a.getText(R.string.campaign_campaign_not_exist)
                }
                .setPositiveButton(R.string.yes, CampaignDialogClickListener(this, campaign))
                .setNegativeButton(R.string.no, DialogButtonListener(1))

            appBuilder.a()
        }
    }

    /**
     * Shows messageId in a dialog only when context is a live Activity, with
     * BroadcastClickListener on the positive button. A null context or a finishing activity falls
     * back to a long toast, and a non-Activity context makes the cast throw.
     */
    fun showError(messageId: Int) {

        if (context != null && !(context as Activity).isFinishing) {
            val activity = context as Activity
            val dialogBuilder = g.e(activity)
            dialogBuilder.apply {
                a.e = a.a.getText(R.string.alert)
                a.g = a.a.getText(messageId)

                setPositiveButton(R.string.yes,
                    BroadcastClickListener(activity, 0) )
            }.a()
        }
        else {
            Toast.makeText(context, messageId, Toast.LENGTH_LONG).show()
        }
    }

    /** Opens the CDN's category guide page over the offer list. */
    fun openCategoryInfo(index: Int, show: Boolean, adapter: ProductListAdapter) {
        // The page path category-info.html is appended to buildCdnUrl's base, which keeps its
        // media, user, theme and timestamp query parameters.
        val intent = Intent(adapter.mContext, WebViewActivity::class.java)
        intent.putExtra("title", adapter.mContext.getString(R.string.campaign_category_info))
        intent.putExtra("lurl", NStationUtils.buildCdnUrl(adapter.mContext).appendPath("category-info.html").build().toString())
        adapter.mContext.startActivity(intent)
    }

    fun attachContext(context: Context) {
        this.context = context
        // The preferences name matches the one buildCdnUrl reads, so both see the same stored
        // keys.
        this.spf = context.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)
    }

    fun unregisterAuthReceiver(with: Context?) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored so repeated calls do not fail; a null context still throws.
            with!!.unregisterReceiver(receiver as EventReceiver?)

        } catch (ignore: IllegalArgumentException) {}
    }

    /**
     * Sends aid as the openid parameter in a GET to the partner host's agent/join path;
     * CampaignResponseCallback kind 0 handles the answer.
     */
    fun requestAgentJoin(aid: String) {
        val spf = prefs
        val config = AdRequest(spf)
        val callback = CampaignResponseCallback(this, 0 )
        config.apply {
            requestUrl = "$partnerUrl/agent/join"
            requestMethod = "GET"
            this.callback = callback

            params.apply {
                put("openid", aid)
            }

        }.send()
    }

    fun joinCampaign(campaign: AdCampaign) {

        // This is the same join request as navigateCampaign's direct path, but with
        // CampaignActionCallback kind 0 and without the authType check.
        val spf = prefs
        val conf = AdRequest(spf)
        val campId = campaign.campaignId
        val bannerType = (campaign.ctvList?.firstOrNull() as AdBanner?)?.bannerType

        val androidId = Settings.Secure.getString(
            context!!.contentResolver,
            "android_id"
        )

        val operatorName = (context!!.getSystemService("phone")
                as TelephonyManager).simOperatorName!!

        conf.requestJoin(
            campId,
            bannerType,
            androidId,
            operatorName,
            CampaignActionCallback(this, campaign, 0))
    }

    /** [kind] picks the answer's handling (CampaignResponseCallback): 1 for the in-app browser's countdown. */
    fun requestReward(campId: Int, nstKey: String, kind: Int = 2) {
        // Besides campId and nstKey, the GET carries the media key, media-campaign key, user id
        // and ad id exposed by AdRequest, plus os=android.
        val spf = prefs
        val conf = AdRequest(spf)
        val callback = CampaignResponseCallback(this, kind)
        conf.apply {
            requestUrl = "$hostUrl/reward"
            requestMethod = "GET"
            this.callback = callback

            params.apply {
                put("mkey", mediaKey.toString())
                put("mckey", mediaCampaignKey.toString())
                put("userid", userId)
                put("adid", adId)
                put("os", "android")
                put("campid", campId.toString())
                put("nstkey", nstKey)
            }

        }.send()
    }

    fun buildAuthUrl(): String {
        // Parameters sit in a HashMap, so their order in the query follows hash iteration, not
        // insertion; auth_type is added only when authType equals "reprompt".
        val params = hashMapOf<String, String?>(
            Pair("client_id", (context as String?)),
            Pair("inapp_view", "custom_tab"),
            Pair("response_type", "code"),
            Pair("oauth_os", "android"),
            Pair("version", "android-" + (version as String?)),
            Pair("locale", spf as String?),
            Pair("redirect_uri", redirectUri as String?),
            Pair("state", state as String?)
        )
        params["network"] = errorMessages as String?
        if ((authType as String?) == "reprompt") {
            params["auth_type"] = "reprompt"
        }

        val query = StringBuilder()
        for (key in params.keys) {
            val value = params[key]
            // Separators go only between pairs, so the query never starts with "&".
            if (query.length > 0) {
                query.append("&")
            }
            query.append("$key=")
            // For "a b*~", URLEncoder yields "a+b*%7E" and the replacements give "a%20b%2A~"; a
            // null value leaves "key=" with nothing after it.
            try {
                // URL-encode, then use %20 for spaces, %2A for '*' and a literal '~'
                val encoded = if (value == null) "" else URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
                query.append(encoded)
            } catch (e: UnsupportedEncodingException) {
                query.append(value)
            }
        }
        // The encoded query is appended to the fixed authorize endpoint.
        return "https://nid.naver.com/oauth2.0/authorize?" + query.toString()
    }
}
