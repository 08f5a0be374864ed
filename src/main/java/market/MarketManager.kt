package market

import com.bumptech.glide.c_2
import config.AppConfig

/** The store the app is installed from, which the server is told. */
object MarketManager {
    enum class Market(val type: String) { GOOGLE("google") }

    val market = Market.GOOGLE

    /** The app's server choice, stored as the settings' server picker stores it, and used from now on. */
    fun setServer(url: String) {
        c_2.m().getSharedPreferences("kshop", 0).edit().putString("pref_server", url).apply()
        AppConfig.baseUrl = url
    }
}
