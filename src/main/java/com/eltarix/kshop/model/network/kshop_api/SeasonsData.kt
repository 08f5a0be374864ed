/*
 * Holds a season's sales code and name, read from JSON by Gson, and passes it between Android
 * components as a Parcelable.
 */
package com.eltarix.kshop.model.network.kshop_api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SeasonsData(
    @SerializedName("seriesSalescd") var seriesSalescd:String?,
    @SerializedName("seriesName") var seriesName:String?
):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(seriesSalescd)
        parcel.writeString(seriesName)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SeasonsData> {
        /**
         * Reads the two strings in the order writeToParcel writes them, so swapping either side
         * would exchange code and name.
         */
        override fun createFromParcel(parcel: Parcel) = SeasonsData(parcel.readString(), parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<SeasonsData>(size)
    }
}
