package market

import com.eltarix.kshop.App
import config.AppConfig

/** The store the app is installed from, which the server is told, and the server the app uses. */
object MarketManager {
    enum class Market(val type: String) { GOOGLE("google") }

    val market = Market.GOOGLE

    val server: String get() = AppConfig.baseUrl

    /** The app's server choice, stored as the settings' server picker stores it, and used from now on. */
    fun setServer(url: String) {
        App.instance.getSharedPreferences("kshop", 0).edit().putString("pref_server", url).apply()
        AppConfig.baseUrl = url
    }
}
