/*
 * Holds the video details that Gson reads from the "data" object of a VOD URL reply. Every field
 * is nullable, so any key missing from the JSON leaves that property null.
 */
package com.eltarix.kshop.model.network.kshop_api

import com.google.gson.annotations.SerializedName

data class VodUrlData(
    @SerializedName("vodUrl")
    var vodUrl: String?,
    @SerializedName("savedTime")
    var savedTime: Long?,
    @SerializedName("isHd")
    var isHd: String?,
    @SerializedName("videoTime")
    var videoTime: Int?,
    @SerializedName("isSeries")
    var isSeries: String?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("genre")
    var genre: String?,
    @SerializedName("seriesSalescd")
    var seriesSalescd: String?,
    @SerializedName("nextSalescd")
    var nextSalescd: String?,
)
