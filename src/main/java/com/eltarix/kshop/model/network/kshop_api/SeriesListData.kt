/*
 * One series list entry as Gson reads it from JSON; every field is nullable, so a missing key
 * leaves null instead of failing.
 */
package com.eltarix.kshop.model.network.kshop_api

import com.google.gson.annotations.SerializedName

data class SeriesListData(
    @SerializedName("seriesSort") var seriesSort:Int?,
    @SerializedName("seriesSalescd") var seriesSalescd:String?,
    @SerializedName("seriesName") var seriesName:String?,
    @SerializedName("seriesSynopsis") var seriesSynopsis:String?,
    @SerializedName("seriesVideotime") var seriesVideotime:Int?,
    @SerializedName("seriesSavedtime") var seriesSavedtime:Int?,
    @SerializedName("seriesStillcutImageUrl") var seriesStillcutImageUrl:String?
)
