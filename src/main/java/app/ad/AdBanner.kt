/*
 * Holds one banner's type and four optional strings and carries them through an Android Parcel,
 * where the layout is one int followed by four strings.
 */
package app.ad

import android.os.Parcel
import android.os.Parcelable
import parcels.ParcelCreator

class AdBanner(val bannerType: Int, val bannerTitle: String?, val bannerLink: String?, val bannerImage: String?, val bannerText: String?) : Parcelable {
    /**
     * Reads must mirror writeToParcel's order exactly, since a swapped pair of string reads would
     * silently swap those two fields.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(this.bannerType)
        parcel.writeString(this.bannerTitle)
        parcel.writeString(this.bannerLink)
        parcel.writeString(this.bannerImage)
        parcel.writeString(this.bannerText)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdBanner> = ParcelCreator(6)
    }
}
