/*
 * A Parcelable product record passed between Android components. writeToParcel writes the thirteen
 * properties in declaration order, and the Parcel constructor reads them back in that same order,
 * so the two must change together. CREATOR is what the framework uses to rebuild instances.
 */
package com.eltarix.kshop.model.livemobile

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class ProductInfo(val prdId: String, val prdNm: String, val prdPrice: Int, val prdImgUrl: String,
                       val prdDesc: String, val dlgPrdYn:String,
                       val mcLngtrIntfInttMms:Int, val mcPnMaxSvngAmt:Int,
                       val isImmediateDc:String, val isClaimDc:String, val isDlvf:String, val isCoupon:String, val prdSpTpCd:String) : Parcelable {

    /**
     * Reads must follow writeToParcel exactly: the 3rd, 7th and 8th values are ints and the rest
     * are strings. A null string read back becomes "", so the non-null properties always hold a
     * value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        )

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(prdId)
        parcel.writeString(prdNm)
        parcel.writeInt(prdPrice)
        parcel.writeString(prdImgUrl)
        parcel.writeString(prdDesc)
        parcel.writeString(dlgPrdYn)
        parcel.writeInt(mcLngtrIntfInttMms)
        parcel.writeInt(mcPnMaxSvngAmt)
        parcel.writeString(isImmediateDc)
        parcel.writeString(isClaimDc)
        parcel.writeString(isDlvf)
        parcel.writeString(isCoupon)
        parcel.writeString(prdSpTpCd)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable mechanism looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProductInfo> = object : Parcelable.Creator<ProductInfo> {
            override fun createFromParcel(parcel: Parcel): ProductInfo {
                return ProductInfo(parcel)
            }

            override fun newArray(size: Int): Array<ProductInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
