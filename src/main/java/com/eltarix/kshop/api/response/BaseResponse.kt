/*
 * Holds the shared result code and message of API responses; success means the code is "200".
 */
package com.eltarix.kshop.api.response

import com.google.gson.annotations.SerializedName


open class BaseResponse(
    @SerializedName("resultCode") var code: String? = null,
    @SerializedName("resultMessage") var message: String? = null,
) {
    open val isSuccessful: Boolean
        get() = "200" == code
}
