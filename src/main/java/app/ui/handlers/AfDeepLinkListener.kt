/*
 * Forwards each deep-link result, whatever its status, unchanged to AfLinkStore.onDeepLink without
 * inspecting it.
 */
package app.ui.handlers

import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.eltarix.kshop.data.AfLinkStore

class AfDeepLinkListener : DeepLinkListener {

    override fun onDeepLinking(result: DeepLinkResult) {
        AfLinkStore.onDeepLink(result)
    }
}
