// Stand-in for the AppsFlyer SDK, which no registry here serves: receives deep links.
package com.appsflyer.deeplink

fun interface DeepLinkListener {
    fun onDeepLinking(result: DeepLinkResult)
}
