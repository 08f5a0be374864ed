/*
 * Mutable NetworkResponse with resultCode, resultMessage and an AgreeData holding agreeYn,
 * mktAgreeYn and cstId; every string starts empty.
 */
package com.eltarix.kshop.model.network

class AgreeGetResponse : NetworkResponse {
    override var resultCode = ""
    override var resultMessage = ""
    /**
     * Starts as an empty AgreeData, so data is never null even before anything is assigned to it.
     */
    var data = AgreeData()

    override fun toString(): String {
        return "AgreeGetResponse(resultCode='$resultCode', resultMessage='$resultMessage', data=$data)"
    }

    class AgreeData {
        var agreeYn = ""
        var mktAgreeYn = ""
        var cstId = ""

        override fun toString(): String {
            return "AgreeData(agreeYn='$agreeYn', mktAgreeYn='$mktAgreeYn', cstId='$cstId')"
        }
    }
}
