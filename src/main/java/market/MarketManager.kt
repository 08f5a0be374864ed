package market

import config.AppConfig

/** The store the app is installed from, which the server is told, and the server the app uses. */
object MarketManager {
    enum class Market(val type: String) { GOOGLE("google") }

    val market = Market.GOOGLE

    val server: String get() = AppConfig.baseUrl
}
