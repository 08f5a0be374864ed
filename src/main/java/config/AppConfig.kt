package config

import android.os.Build
import app.campaign.OfferWallType
import com.eltarix.kshop.App
import com.eltarix.kshop.model.network.CustomerResponse
import com.eltarix.kshop.model.network.IntroResponse
import com.eltarix.kshop.model.network.UIResponse

/**
 * Server and app settings. The server is the one chosen in the preference "pref_server" (the
 * server picker in the settings screen), else [defaultServer]; the intro answer may replace it.
 */
object AppConfig {
    const val PRODUCTION = false
    const val isDebug = !PRODUCTION
    const val DEBUG_MODE = isDebug
    const val isMainBrand = true
    const val showErrorDetail = false
    const val USER_AGENT = "kshop_app_aos"
    const val introParam = "M"
    const val insiderKey = "kshop"
    const val appsFlyerKey = "kshop-appsflyer-dev-key"
    const val rootLandingUrl = "/"
    val SOCIAL_LOGIN = Pair("kshop-naver-client-id", "kshop-naver-client-secret")

    val servers: Map<String, String> = linkedMapOf(
        "운영" to "https://m.kshop.eltarix.com",
        "개발" to "https://dev-m.kshop.eltarix.com",
        "로컬" to "http://localhost:8080",
    )
    val defaultServer: String = servers.values.first()

    var baseUrl: String = App.instance.getSharedPreferences("kshop", 0).getString("pref_server", defaultServer) ?: defaultServer
    var domain: String = baseUrl
    var basePath: String = ""
    var currentUrl: String = baseUrl

    val BASE: String get() = baseUrl
    val homeUrl: String get() = baseUrl
    val apiBaseUrl: String get() = baseUrl
    val cookieUrl: String get() = baseUrl
    val userAgent: String get() = "$USER_AGENT/${Build.VERSION.RELEASE}"
    val useNotificationPermission: Boolean get() = Build.VERSION.SDK_INT >= 33

    /** The offerwall SDK screen now running; AdRequest picks its campaign key by it. */
    var offerWallType: OfferWallType = OfferWallType.OFFERWALL

    // The earlier Kotlin line's data, as the server last gave it: the intro, the ui and menu data
    // (urls, banner, categories) and the logged-in customer.
    var appVersion: String = ""
    var intro = IntroResponse.Data()
    var ui = UIResponse.Data()
    var customer = CustomerResponse.Data()
    val url: UIResponse.Data.Url get() = ui.url
    val banner: UIResponse.Data.LNB.Banner get() = ui.lnb.banner
    val category: List<UIResponse.Data.LNB.Category> get() = ui.lnb.category.toList()
    val loginUrl: String? get() = ui.lnb.loginUrl
    val joinUrl: String? get() = ui.lnb.joinUrl
    val saveMoney: String get() = customer.savedMoney
    val couponCount: String get() = customer.couponCount
    val gnb: Array<UIResponse.Data.GNB> get() = ui.gnb
    /** The ui data as the server last gave it; [set] makes it the one read. */
    val uiData: UIResponse.Data get() = ui
    fun set(data: UIResponse.Data) {
        ui = data
    }
    /** The TV schedule: the home tab named so. */
    val tvGuideUrl: String? get() = ui.gnb.firstOrNull { it.text == "TV편성표" }?.linkUrl
    /** The ISP card payment's transaction, confirmed once the ISP app returns. */
    var ispTid: String = ""
}
