/*
 * Holds user claims that Gson reads from JSON, with each JSON key mapped to a property through
 * SerializedName.
 */
package com.eltarix.kshop.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable because Gson leaves a field null when its key is absent. iat and exp
 * are Int, so a number outside Int range makes parsing fail.
 */
data class UserInfo(

    @SerializedName("sub") var cstId: String?,
    @SerializedName("iss")                var iss             : String?,
    @SerializedName("authorities")        var authorities     : List<String>?,
    @SerializedName("cst_nm")             var cstNm           : String?,
    @SerializedName("webMmr_id")          var webMmrId        : String?,
    @SerializedName("cngEchTelNo")        var cngEchTelNo     : String?,
    @SerializedName("snsTpCd")            var snsTpCd         : String?,
    @SerializedName("uri")                var uri             : String?,
    @SerializedName("loginType")          var loginType       : String?,
    @SerializedName("iat")                var iat             : Int?,
    @SerializedName("exp")                var exp             : Int?

)
