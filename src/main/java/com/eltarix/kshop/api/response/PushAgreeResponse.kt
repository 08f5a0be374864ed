/*
 * Gson-mapped agreement response. isAgreed checks only the marketing flag against "Y", ignoring
 * case, so a null data or a null flag yields false.
 */
package com.eltarix.kshop.api.response

import com.google.gson.annotations.SerializedName

data class PushAgreeResponse(

    @SerializedName("data")
    var data: Data?,

    var valueOnSet: Boolean,
) : BaseResponse() {
    /**
     * 마케팅 수신 동의 여부 확인
     */
    fun isAgreed(): Boolean = data?.mktAgree.equals("Y", ignoreCase = true)

    data class Data(
        @SerializedName("agreeYn")
        var agree: String?,

        @SerializedName("mktAgreeYn")
        var mktAgree: String?,

        @SerializedName("appVersion")
        var version: String?
    )
}
