package config

import android.os.Build
import app.campaign.OfferWallType
import com.bumptech.glide.c_2

/**
 * Server and app settings. The server is the one chosen in the preference "pref_server" (the
 * server picker in the settings screen), else [defaultServer]; the intro answer may replace it.
 */
object AppConfig {
    const val PRODUCTION = false
    const val isDebug = !PRODUCTION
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

    var baseUrl: String = c_2.m().getSharedPreferences("kshop", 0).getString("pref_server", defaultServer) ?: defaultServer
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
}
