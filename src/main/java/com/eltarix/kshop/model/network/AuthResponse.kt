/*
 * Open NetworkResponse whose Data holds nkat, nkrt and encCstId, all starting empty, so subclasses
 * inherit these fields and toString.
 */
package com.eltarix.kshop.model.network

open class AuthResponse : NetworkResponse {
    override var resultCode = ""
    override var resultMessage = ""

    /**
     * NKAT : 세션 자동로그인 토큰
     * NKRT : 장기 자동로그인 토큰
     * CST_ID : 고객ID
     */
    var data = Data()

    /**
     * Embeds Data's toString, which prints nkat, nkrt and encCstId in plain text.
     */
    override fun toString(): String {
        return "AuthResponse(resultCode='$resultCode', resultMessage='$resultMessage', data=$data)"
    }

    class Data {
        var nkat = ""
        var nkrt = ""
        var encCstId = ""

        override fun toString(): String {
            return "Data(nkat='$nkat', nkrt='$nkrt', encCstId='$encCstId')"
        }
    }
}
