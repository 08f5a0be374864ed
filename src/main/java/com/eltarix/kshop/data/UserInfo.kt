package com.eltarix.kshop.data

import R4.b_2

/**
 * Keys follow JWT claim names: "sub" fills cstId, and "iat"/"exp" are issue and expiry times in
 * epoch seconds. Every field is nullable.
 */
data class UserInfo(

    @b_2("sub") var cstId: String?,
    @b_2("iss")                var iss             : String?,
    @b_2("authorities")        var authorities     : List<String>?,
    @b_2("cst_nm")             var cstNm           : String?,
    @b_2("webMmr_id")          var webMmrId        : String?,
    @b_2("cngEchTelNo")        var cngEchTelNo     : String?,
    @b_2("snsTpCd")            var snsTpCd         : String?,
    @b_2("uri")                var uri             : String?,
    @b_2("loginType")          var loginType       : String?,
    @b_2("iat")                var iat             : Int?,
    @b_2("exp")                var exp             : Int?

)
