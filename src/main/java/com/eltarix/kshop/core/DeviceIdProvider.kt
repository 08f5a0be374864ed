package com.eltarix.kshop.core

import android.content.Context
import app.prefs.PrefsHelper
import app.webview.JsBridge
import com.eltarix.kshop.model.network.AgreeResponse
import extensions.toYn
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The device's id (the app's UUID) and its push agreement with the server. */
object DeviceIdProvider {
    @get:JvmName("uuid")
    val UUID: String get() = PrefsHelper.getDeviceId()

    fun getUUID() = UUID

    /** The page's Insider data, handled as the main page bridge handles it. */
    fun parseData(json: String) = JsBridge(null).insider(json)

    /**
     * Sends the push ([isPush]) and marketing push ([isAd]) agreement; on the server's yes they are
     * kept, and [callback] hears whether the server took them.
     */
    fun setPush(context: Context, isPush: Boolean, isAd: Boolean, callback: (Boolean) -> Unit) {
        val cookie = AppPreferences.getInstance().cookieData
        DisplayApi.service.agree(toYn(isPush), toYn(isAd), cookie.nkat, cookie.nkrt, uuid = UUID)
            .enqueue(object : Callback<AgreeResponse> {
                override fun onResponse(call: Call<AgreeResponse>, response: Response<AgreeResponse>) {
                    val ok = response.body()?.resultCode == "200"
                    if (ok) {
                        AppPreferences.getInstance().isPushEnable = isPush
                        AppPreferences.getInstance().isMktPushEnable = isAd
                    }
                    callback(ok)
                }

                override fun onFailure(call: Call<AgreeResponse>, t: Throwable) = callback(false)
            })
    }
}
