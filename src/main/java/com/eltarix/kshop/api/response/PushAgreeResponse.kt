package com.eltarix.kshop.api.response

import R4.b_2

/**
 * isAgreed checks only mktAgree against "Y", ignoring case; null data or value gives false.
 */
data class PushAgreeResponse(

    @b_2("data")
    var data: Data?,

    var valueOnSet: Boolean,
) : BaseResponse() {
    /**
     * 마케팅 수신 동의 여부 확인
     */
    fun isAgreed(): Boolean = data?.mktAgree.equals("Y", ignoreCase = true)

    data class Data(
        @b_2("agreeYn")
        var agree: String?,

        @b_2("mktAgreeYn")
        var mktAgree: String?,

        @b_2("appVersion")
        var version: String?
    )
}
