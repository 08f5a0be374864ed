/*
 * Declares Retrofit endpoints for app start-up screens, consent settings, URL shortening, login
 * and token refresh. Each method returns an unexecuted Call that the caller must execute or
 * enqueue. Many parameters default to values read when the method is called from Kotlin, such as
 * the app version, market type, SDK level or tokens in AppPreferences, so each request reflects
 * the stored state at that moment.
 */
package com.eltarix.kshop.core

import android.os.Build
import config.AppConfig
import com.eltarix.kshop.model.network.AgreeGetResponse
import com.eltarix.kshop.model.network.AgreeResponse
import com.eltarix.kshop.model.network.AuthResponse
import com.eltarix.kshop.model.network.BridgeResponse
import com.eltarix.kshop.model.network.CustomerResponse
import com.eltarix.kshop.model.network.IntroResponse
import com.eltarix.kshop.model.network.MktPopupResponse
import com.eltarix.kshop.model.network.UIResponse
import market.MarketManager
import login.LoginData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface DisplayService {
    @POST("/display/api/app/init/ui")
    fun ui(@Query("appVersion") appVersion: String = AppConfig.appVersion): Call<UIResponse>

    @POST("/display/api/app/init/popup")
    fun mktPopup(@Query("nkat") nkat:String, @Query("nkrt") nkrt:String): Call<MktPopupResponse>

    /**
     * Retrofit leaves a null screenWidth or screenHeight out of the query string. os defaults to
     * "aos", and osVersion is the numeric SDK level as text.
     */
    @POST("/display/api/app/init/intro")
    fun intro(
        @Query("appVersion") appVersion: String = AppConfig.appVersion,
        @Query("market") market: String = MarketManager.market.type,
        @Query("os") os: String = "aos",
        @Query("osVersion") osVersion: String = Build.VERSION.SDK_INT.toString(),
        @Query("screenWidth") screenWidth: Int? = null,
        @Query("screenHeight") screenHeight: Int? = null,
        @Query("nkat") nkat:String,
        @Query("nkrt") nkrt:String
    ): Call<IntroResponse>

    @POST("/display/api/app/customer/mkt/agree")
    fun mktAgree(
        @Query("mktAgreeYn") mktAgreeYn: String,
        @Query("nkat") nkat:String,
        @Query("nkrt") nkrt:String
    ): Call<AgreeResponse>

    /**
     * This POST and the GET below share one path. The POST stores push and marketing consent along
     * with device details, while the GET reads it back by uuid. Kotlin tells the two overloads
     * apart by their parameter lists.
     */
    @POST("/display/api/app/customer/push/agree")
    fun agree(
        @Query("agreeYn") agreeYn: String,
        @Query("mktAgreeYn") mktAgreeYn: String,
        @Query("nkat") nkat:String,
        @Query("nkrt") nkrt:String,
        @Query("pushToken") pushToken: String = AppPreferences.getInstance().pushToken,
        @Query("uuid") uuid: String,
        @Query("device") device: String = Build.MODEL,
        @Query("appVersion") appVersion: String = AppConfig.appVersion,
        @Query("os") os: String = "aos",
        @Query("osVersion") osVersion: String = Build.VERSION.SDK_INT.toString()
    ): Call<AgreeResponse>

    @GET("/display/api/app/customer/push/agree")
    fun agree(
        @Query("uuid") uuid: String,
        @Query("nkat") nkat: String,
        @Query("nkrt") nkrt: String
    ): Call<AgreeGetResponse>

    @POST("/display/api/app/urlshortener/bridge")
    fun bridge(@Query("url") url: String): Call<BridgeResponse>

    @POST("/display/api/app/auth/customer")
    fun customer(@HeaderMap headers: Map<String, String?>): Call<CustomerResponse>

    /**
     * The converter configured on the Retrofit instance serializes loginData into the request
     * body.
     */
    @POST("/custord/auth/loginProcess")
    fun loginProcess(
        @HeaderMap headers: Map<String, String?>,
        @Body loginData: LoginData
    ):Call<CustomerResponse>

    /**
     * autoLogin is "Y" or "N" according to the stored auto-login setting, and nkat and nkrt
     * default to the stored cookie data. DisplayServiceRx declares the same endpoint, returning a
     * Single.
     */
    @POST("/custord/api/authentication/authenticate")
    fun updateAuthInfo(
        @HeaderMap headers: Map<String, String?>,
        @Query("nkat") nkat: String = AppPreferences.getInstance().cookieData.nkat,
        @Query("nkrt") nkrt: String = AppPreferences.getInstance().cookieData.nkrt,
        @Query("autoLogin") autoLogin: String = if (AppPreferences.getInstance()
                .isAutoLoginEnable
        ) "Y" else "N"
    ):Call<AuthResponse>
}
