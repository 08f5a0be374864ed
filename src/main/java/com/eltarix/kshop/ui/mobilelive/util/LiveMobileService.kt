/*
 * Declares the mobile live HTTP API as a Retrofit interface; each call returns an RxJava Single
 * that emits one parsed response or an error, and the request is sent only when the Single is
 * subscribed. Every argument travels as a URL query parameter, POST calls included, so no request
 * body is sent. The broadcast schedule id ties most calls together: getCurrentBroadcastInfo takes
 * no id, while the other calls name a broadcast through brdSchdId.
 */
package com.eltarix.kshop.ui.mobilelive.util

import com.eltarix.kshop.model.livemobile.response.BroadcastInfoResponse
import com.eltarix.kshop.model.livemobile.response.CommonResponse
import com.eltarix.kshop.model.livemobile.response.LikeResponse
import com.eltarix.kshop.model.livemobile.response.SendLikeResponse
import com.eltarix.kshop.model.livemobile.response.UserSignResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LiveMobileService {
    /**
     * Sends custId, tcCustId and broadCastId under the wire keys cstId, tcCstId and brdSchdId, so
     * the Kotlin names differ from the query keys.
     */
    @POST("/mobilelive/api/getUsersigKey")
    fun getUserSigKey(@Query("cstId") custId: String, @Query("tcCstId") tcCustId: String,
                      @Query("brdSchdId") broadCastId: String): Single<UserSignResponse>

    @GET("/mobilelive/api/getBroadcastInfo")
    fun getBroadcastInfo(@Query("brdSchdId") broadCastId: String): Single<BroadcastInfoResponse>

    @GET("/mobilelive/api/getCurrentBroadcastInfo")
    fun getCurrentBroadcastInfo(): Single<BroadcastInfoResponse>

    @POST("/mobilelive/api/auth/user/setNickName")
    fun setNickName(
        @Query("brdSchdId") brdSchdId: String,
        @Query("cstId") cstId: String,
        @Query("nickname") nickName: String
    ):
        Single<CommonResponse>

    /**
     * All six quiz values, including the answer text, go into the query string of a POST.
     */
    @POST("/mobilelive/api/auth/quiz/answerProc")
    fun sendQuizAnswer(
        @Query("brdSchdId") brdSchdId: String,
        @Query("quizId") quizId: String,
        @Query("cstId") cstId: String,
        @Query("quizAnswerYn") quizAnswerYn: String,
        @Query("quizAnswer") quizAnswer: String,
        @Query("savingTp") savingType: String
    ): Single<CommonResponse>

    @POST("/mobilelive/api/auth/event/orderCertify")
    fun sendOrderCertify(
        @Query("brdSchdId") brdSchdId: String,
        @Query("cstId") cstId: String
    ): Single<CommonResponse>

    @POST("/mobilelive/api/auth/event/shareCertify")
    fun sendShareCertify(
        @Query("brdSchdId") brdSchdId: String,
        @Query("cstId") cstId: String,
        @Query("shareType") shareType: String
    ): Single<CommonResponse>

    /**
     * Sends one like per call with the customer id, while getLikeCount below reads the count for a
     * broadcast with no customer id.
     */
    @POST("/mobilelive/api/event/like")
    fun sendLikeAction(
        @Query("brdSchdId") brdSchdId: String,
        @Query("cstId") cstId: String
    ): Single<SendLikeResponse>

    @GET("/mobilelive/api/event/getLikeCount")
    fun getLikeCount(
        @Query("brdSchdId") brdSchdId: String
    ): Single<LikeResponse>
}
