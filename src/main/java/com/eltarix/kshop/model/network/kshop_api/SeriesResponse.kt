/*
 * Top-level series reply; JSON resultCode and resultMessage map onto statusCode and message.
 */
package com.eltarix.kshop.model.network.kshop_api

import com.google.gson.annotations.SerializedName

data class SeriesResponse(
    @SerializedName("resultCode") var statusCode:Int,
    @SerializedName("resultMessage") var message: String,
    @SerializedName("data") var data:SeriesResponseData?

)
