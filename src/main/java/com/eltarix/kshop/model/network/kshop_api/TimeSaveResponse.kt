/*
 * Reply holding only a result code and message, with no data payload.
 */
package com.eltarix.kshop.model.network.kshop_api

import com.google.gson.annotations.SerializedName

data class TimeSaveResponse(
    @SerializedName("resultCode") var statusCode:Int,
    @SerializedName("resultMessage") var message: String
)
