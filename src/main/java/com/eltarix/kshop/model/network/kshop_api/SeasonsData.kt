package com.eltarix.kshop.model.network.kshop_api

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable, so a season can be passed in an Intent or Bundle.
 */
@Parcelize
data class SeasonsData(
    @SerializedName("seriesSalescd") var seriesSalescd:String?,
    @SerializedName("seriesName") var seriesName:String?
):Parcelable
