/*
 * Keeps a single deep-link value from AppsFlyer callbacks until consume returns it and clears it.
 * The NOT_FOUND and ERROR statuses wipe any earlier value.
 */
package com.eltarix.kshop.data

import com.appsflyer.deeplink.DeepLinkResult

object AfLinkStore {
    @Volatile
    private var deepLinkValue: String? = null

    /** AppsFlyer 콜백에서 받은 결과 저장 */
    fun onDeepLink(result: DeepLinkResult) {
        when (result.status) {
            DeepLinkResult.Status.FOUND -> {
                // UDL 우선, 없으면 기존 키들 폴백
                val dl = result.deepLink
                // Takes the first non-null of deepLinkValue, af_dp, link and target. If all are
                // absent, the stored value becomes null.
                val v = dl?.deepLinkValue
                    ?: dl?.getStringValue("af_dp")
                    ?: dl?.getStringValue("link")
                    ?: dl?.getStringValue("target")
                deepLinkValue = v // null 가능
            }
            DeepLinkResult.Status.NOT_FOUND -> {
                deepLinkValue = null
            }
            DeepLinkResult.Status.ERROR -> {
                deepLinkValue = null
            }
        }
    }

    /** 한 번 읽으면 비움 */
    fun consume(): String? {
        val v = deepLinkValue
        deepLinkValue = null
        return v
    }
}
