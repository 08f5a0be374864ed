/*
 * Declares Retrofit endpoints for start-up intro data and for reading or writing push-notification
 * consent, each returning an RxJava Single that emits one parsed response or an error. Both push
 * calls share a path and differ only by HTTP method.
 */
package com.eltarix.kshop.api

import android.os.Build
import com.eltarix.kshop.api.response.IntroResponse
import com.eltarix.kshop.api.response.PushAgreeResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    /**
     * Sends every argument as a form-encoded body field, with screen height and width as integers.
     */
    @FormUrlEncoded
    @POST("/display/api/app/init/intro")
    fun introInfo(
        @Field("appVersion") appVersion: String,
        @Field("os") osType: String,
        @Field("market") market: String,
        @Field("domainType") domainType: String,
        @Field("screenHeight") screenH: Int,
        @Field("screenWidth") screenW: Int,
        @Field("nkat") nkat: String,
        @Field("nkrt") nkrt: String
    ): Single<IntroResponse>

    @GET("/display/api/app/customer/push/agree")
    fun getPushAgreeInfo(
        @Query("uuid") uuid: String,
        @Query("nkat") nkat: String,
        @Query("nkrt") nkrt: String,
        @Query("appVersion") version: String
    ): Single<PushAgreeResponse>

    /**
     * Puts all values in the query string. The last three default to the device model, the fixed
     * os value aos and the SDK level as text, so Kotlin callers may omit them.
     */
    @POST("/display/api/app/customer/push/agree")
    fun setPushAgreeInfo(
        @Query("uuid") uuid: String,
        @Query("pushToken") token: String,
        @Query("agreeYn") agree: String,
        @Query("mktAgreeYn") mktAgree: String,
        @Query("nkat") nkat: String,
        @Query("nkrt") nkrt: String,
        @Query("appVersion") version: String,
        @Query("device") device: String = Build.MODEL,
        @Query("os") os: String = "aos",
        @Query("osVersion") osVersion: String = Build.VERSION.SDK_INT.toString()
    ): Single<PushAgreeResponse>
}
