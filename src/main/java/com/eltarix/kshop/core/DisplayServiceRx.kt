/*
 * Declares RxJava-based Retrofit endpoints for mobile live broadcasts, an external reward lookup,
 * VOD playback and watch-time saving, token refresh and a play check. Most methods return a
 * Single, which performs its request when subscribed. Endpoints given as full URLs bypass the base
 * URL. The VOD and play-check endpoints send AppRestarter.headerWithoutType by default and read
 * customer and token values from AppPreferences at call time.
 */
package com.eltarix.kshop.core

import com.eltarix.kshop.model.livemobile.response.GetAlphagiResponse
import com.eltarix.kshop.model.livemobile.response.GetBroadcastDetailInfoResponse
import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse
import com.eltarix.kshop.model.livemobile.response.GetLiveBroadcastStatusResponse
import com.eltarix.kshop.model.livemobile.response.PostMaxRewardResponse
import com.eltarix.kshop.model.network.AuthResponse
import com.eltarix.kshop.model.network.kshop_api.SeriesResponse
import com.eltarix.kshop.model.network.kshop_api.TimeSaveResponse
import com.eltarix.kshop.model.network.kshop_api.VodUrlResponse
import io.reactivex.Single
import java.text.SimpleDateFormat
import java.util.Locale
import app.AppRestarter
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface DisplayServiceRx {

    // 라이브 모바일
    @GET("/mobilelive/api/getBroadcastMainList/v2")
    fun getBroadcastMainList(): Single<GetBroadcastMainListResponse>

    @GET("/mobilelive/api/getBroadcastDetailInfo/v2")
    fun getBroadcastDetailInfo(
        @Query("brdSchdId") brdSchdId: String
    ): Single<GetBroadcastDetailInfoResponse>

    @GET("/mobilelive/api/getLiveBroadcastStatus")
    fun getLiveBroadcastStatus(): Single<GetLiveBroadcastStatusResponse>


    /**
     * The absolute URL sends this request to a different host than the base URL. userid is marked
     * encoded, so Retrofit passes it on unchanged and the caller must supply it already
     * URL-encoded.
     */
    @GET("https://api.nstation.co.kr/v1/maxreward")
    fun maxreward(
        @Query("mkey") mkey: String = "YOUR_MKEY",               // 마켓키
        @Query("mckey") mckey: String = "YOUR_MCKEY",            // 미디어 키
        @Query(value = "userid", encoded = true) userid: String = ""  // 고객아이디
    ): Single<PostMaxRewardResponse>


    // 카카오
    @POST("https://kauth.kakao.com/oauth/token")
    fun getKakaoToken(
        @Query("grant_type") grantType: String = "authorization_code",
        @Query("client_id") clientId: String = "",
        @Query("redirect_uri") redirectUri: String = "",
        @Query("code") code: String = ""
    )

    /**
     * FormUrlEncoded makes salescd and cstId go out as form fields, and the default header map
     * comes from AppRestarter.
     */
    @FormUrlEncoded
    @POST("/display/api/kplayy/app/getVodUrl")
    fun vodurl(
        @HeaderMap headers: Map<String, String> = AppRestarter.headerWithoutType,
        @Field("salescd") salescd:String,
        @Field("cstId") cstid: String
    ): Single<VodUrlResponse>

    /**
     * The customer id is sent here as form field cstid, while vodurl and series send it as cstId.
     */
    @FormUrlEncoded
    @POST("/display/api/kplayy/timesave")
    fun timesave(
        @HeaderMap headers: Map<String, String> = AppRestarter.headerWithoutType,
        @Field("salescd") salescd:String,
        @Field("cstid") cstid: String,
        @Field("savetime") savetime: Int,
        @Field("watchtime") watchtime: Int
    ):Single<TimeSaveResponse>

    @FormUrlEncoded
    @POST("/display/api/kplayy/app/getSeriesContentInfo")
    fun series(
        @HeaderMap headers: Map<String, String> = AppRestarter.headerWithoutType,
        @Field("salescd") salescd:String,
        @Field("cstId") cstid: String
    ):Single<SeriesResponse>

    /**
     * Uses the same authentication endpoint and the same defaults as
     * DisplayService.updateAuthInfo, but returns a Single for use in Rx chains.
     */
    @POST("/custord/api/authentication/authenticate")
    fun updateAuthInfo(
        @HeaderMap headers: Map<String, String?>,
        @Query("nkat") nkat: String = AppPreferences.getInstance().cookieData.nkat,
        @Query("nkrt") nkrt: String = AppPreferences.getInstance().cookieData.nkrt,
        @Query("autoLogin") autoLogin: String = if (AppPreferences.getInstance()
                .isAutoLoginEnable
        ) "Y" else "N"
    ): Single<AuthResponse>

    /**
     * tm defaults to the current day as eight digits in year, month, day order, formatted in the
     * device's default time zone at call time. cstId defaults to the stored customer id.
     */
    @POST("/display/api/app/alphagi/check/play")
    fun postAlphagi(
        @HeaderMap headers: Map<String, String> = AppRestarter.headerWithoutType,
        @Query("cstId") cstId: String = AppPreferences.getInstance().cstId,
        @Query("playType") playType: String,
        @Query("tm") tm: String =
            SimpleDateFormat("yyyyMMdd", Locale.KOREAN).format(System.currentTimeMillis())
    ):Single<GetAlphagiResponse>
}
