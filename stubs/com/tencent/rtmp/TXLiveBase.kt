// Stands in for Tencent's live streaming SDK start (LiteAV is not served): it keeps the app id.
package com.tencent.rtmp

object TXLiveBase {
    var appId: String? = null
        private set

    @JvmStatic
    fun setAppID(id: String) {
        appId = id
    }
}
