/*
 * Sends GET reports to an ad server for impressions, joins and campaign state. The constructor
 * reads media keys, user data and host URLs from SharedPreferences once. Each request method sets
 * the URL, the method and the callback, adds its entries to the shared params map and calls send,
 * which passes everything to HttpRequest along with a wrapper around this object. Because params
 * is a single map, keys put by one request remain for later requests on the same instance.
 */
package app.api

import android.content.SharedPreferences
import android.os.Build
import app.campaign.OfferWallType
import com.google.gson.internal.e
import config.AppConfig
import http.HttpRequest

class AdRequest(sp: SharedPreferences) {

    val userId: String?
    val adId: String?
    val age: Int
    val gender: Int
    val cbParam: String?
    val params: HashMap<String, Any?>
    val partnerUrl: String
    val hostUrl: String
    var requestUrl: String? = null
    var requestMethod: String? = null
    var callback: ResponseCallback? = null
    val mediaKey: Int
    val mediaCampaignKey: Int
    val carouselCount: Int

    init {
        this.params = HashMap()
        val savedHostUrl: String? = sp.getString("PREFER_HOST_URL", null)
        val hostPairUrl: String? = sp.getString("PREFER_HOST_PARTNER_URL", null)
        this.mediaKey = sp.getInt("PREFER_MKEY", -1)
        // The campaign key is chosen by the global offer wall type at construction time, so a
        // later change of that type does not affect an existing instance.
        this.mediaCampaignKey = sp.getInt(if (AppConfig.offerWallType === OfferWallType.OFFERWALL) "PREFER_MCKEY_OFFERWALL" else "PREFER_MCKEY_CAROUSEL", -1)
        this.userId = sp.getString("PREFER_USER_ID", "")
        this.adId = sp.getString("PREFER_ADID", "")
        this.age = sp.getInt("PREFER_AGE", -1)
        this.gender = sp.getInt("PREFER_GENDER", 0)
        val isTest = sp.getBoolean("PREFER_INSPECTION", false)
        this.cbParam = sp.getString("PREFER_CB_PARAM", null)
        // Defaults to 5 when no count is stored.
        this.carouselCount = sp.getInt("PREFER_Number_Carousel_Campaign", 5)
        // Put before any request, so sdkver goes with every call; campinspect is added only when
        // the inspection flag is true.
        this.params.put("sdkver", "1.7.9")

        if (isTest) {
            this.params.put("campinspect", 1)
        }

        var hostUrlVarCheck: String
        var partnerUrlVarCheck: String
        // A saved host URL switches both URLs; when no partner URL is saved, String.valueOf turns
        // null into the text "null".
        if (savedHostUrl != null) {
            hostUrlVarCheck = savedHostUrl
            partnerUrlVarCheck = java.lang.String.valueOf(hostPairUrl)
        } else {
            hostUrlVarCheck = "https://api.adnetwork.example/v2"
            partnerUrlVarCheck = "https://partner.adnetwork.example/api"
        }
        this.hostUrl = hostUrlVarCheck
        this.partnerUrl = partnerUrlVarCheck
    }

    /**
     * The callback stored here is the one JsonResponseTask invokes when the server's result code
     * is 200.
     */
    fun requestImpression(campaignId: Int, ctvId: Int, callback: ResponseCallback?) {
        this.requestUrl = hostUrl + "/imp"
        this.requestMethod = "GET"
        this.callback = callback
        this.params.put("mkey", mediaKey)
        this.params.put("mckey", mediaCampaignKey)
        this.params.put("campid", campaignId)
        this.params.put("userid", userId)
        this.params.put("adid", adId)
        this.params.put("ctvid", ctvId)
        send()
    }

    fun requestJoin(campaignId: Int, ctvId: Int?, advId: String?, telCompany: String?, callback: ResponseCallback?) {
        this.requestUrl = hostUrl + "/join"
        this.requestMethod = "GET"
        this.callback = callback
        this.params.put("mkey", mediaKey)
        this.params.put("mckey", mediaCampaignKey)
        this.params.put("campid", campaignId)
        this.params.put("userid", userId)
        this.params.put("adid", adId)
        this.params.put("ctvid", ctvId)
        this.params.put("os", "android")
        this.params.put("accid", advId)
        this.params.put("devbrand", Build.MANUFACTURER)
        this.params.put("devmodel", Build.MODEL)
        this.params.put("osver", Build.VERSION.RELEASE)
        this.params.put("carrier", telCompany)
        this.params.put("gender", gender)
        // Age is sent only when it is known, -1 being the stored default; gender is always sent
        // and defaults to 0.
        if (age != -1) {
            this.params.put("age", age)
        }
        if (cbParam != null) {
            this.params.put("cbparam", cbParam)
        }
        send()
    }

    fun requestState(campaignId: Int, defaultCallbackListener: ResponseCallback) {
        requestUrl = hostUrl + "/state"
        requestMethod = "GET"
        this.callback = defaultCallbackListener
        params.put("mkey", mediaKey)
        params.put("mckey", mediaCampaignKey)
        params.put("userid", userId)
        params.put("campid", campaignId)
        send()
    }

    /**
     * Relies on a request method having set requestUrl and requestMethod first.
     */
    fun send() {
        HttpRequest(requestUrl, params, requestMethod, e(this))
    }
}
