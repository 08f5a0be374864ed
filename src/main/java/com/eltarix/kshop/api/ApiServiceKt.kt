package com.eltarix.kshop.api

import R5.d_2
import S5.a_2
import com.eltarix.kshop.api.response.IntroResponse
import com.eltarix.kshop.api.response.PushAgreeResponse
import d6.k_2
import io.reactivex.rxjava3.core.Single
import w6.K

// Each request wraps its response in a success result; after retries, an error becomes a failed result.
fun requestIntroInfo(
    appVersion: String,
    osType: String,
    market: String,
    domainType: String,
    screenH: Int,
    screenW: Int,
    nkat: String,
    nkrt: String
): Single<k_2<Any>> {
    // The response and the error are both wrapped as k_2<Any>, so every request here returns the
    // same Single<k_2<Any>> type whatever its response class.
    return a_2(
        ApiManager.apiService().introInfo(
            appVersion,
            osType,
            market,
            domainType,
            screenH,
            screenW,
            nkat,
            nkrt
        ), { response: IntroResponse ->
            k_2<Any>(response)
        }, 0
    ).a(applyRetryPolicy {
        d_2(2, k_2<Any>(K.q(it)))
    }).a(applySingleAsync())
}

fun requestGetPushAgreeInfo(
    uuid: String,
    nkat: String,
    nkrt: String,
    version: String
): Single<k_2<Any>> {
    return a_2(
        ApiManager.apiService().getPushAgreeInfo(
            uuid,
            nkat,
            nkrt,
            version
        ), { response: PushAgreeResponse -> k_2<Any>(response) }, 0
    ).a(applyRetryPolicy {
        d_2(2, k_2<Any>(K.q(it)))
    }).a(applySingleAsync())
}

/**
 * This uses the same pipeline as the other two requests, and only the call and its arguments
 * differ. A change to the retry or error mapping belongs in all three functions.
 */
fun requestSetPushAgreeInfo(
    uuid: String,
    token: String,
    agree: String,
    mktAgree: String,
    nkat: String,
    nkrt: String,
    version: String
): Single<k_2<Any>> {
    return a_2(
        ApiManager.apiService().setPushAgreeInfo(
            uuid,
            token,
            agree,
            mktAgree,
            nkat,
            nkrt,
            version
        ), { response: PushAgreeResponse -> k_2<Any>(response) }, 0
    ).a(applyRetryPolicy {
        d_2(2, k_2<Any>(K.q(it)))
    }).a(applySingleAsync())
}
