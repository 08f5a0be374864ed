/*
 * Series reply payload with the series list and seasons; either list is null when its key is
 * absent.
 */
package com.eltarix.kshop.model.network.kshop_api

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class SeriesResponseData(
    @SerializedName("seriesList") var seriesList:ArrayList<SeriesListData>?,
    @SerializedName("seasons") var seasons:ArrayList<SeasonsData>?
)
