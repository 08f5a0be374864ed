package market

/** The store the app is installed from, which the server is told. */
object MarketManager {
    enum class Market(val type: String) { GOOGLE("google") }

    val market = Market.GOOGLE
}
