/*
 * Wraps a VOD URL reply: Gson maps resultCode, resultMessage and data onto statusCode, message and
 * vodUrlData.
 */
package com.eltarix.kshop.model.network.kshop_api

import com.google.gson.annotations.SerializedName

data class VodUrlResponse(
    @SerializedName("resultCode")
    var statusCode: Int,
    @SerializedName("resultMessage")
    var message: String,
    @SerializedName("data")
    var vodUrlData: VodUrlData?,
)
