package api

import market.MarketManager

/** The live product pages on the app's server. */
object PushRegistrar {
    fun liveProductUrl(prdId: String) = "${MarketManager.server}/mobilelive/mc/product/$prdId"
}
