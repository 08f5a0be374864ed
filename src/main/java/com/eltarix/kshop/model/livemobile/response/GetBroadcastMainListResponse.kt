/*
 * Models the broadcast main list JSON response for Gson, which maps each property from the key in
 * its SerializedName annotation. The top-level response extends CommonResponse and wraps a Data
 * object. Data holds the broadcast entries and a CmmUrl object with the shared image and emoticon
 * lists. Each BrdInfo carries its schedule, stream URLs, chat settings and product list. Only the
 * product entries implement Parcelable, writing to and reading from a Parcel in matching order.
 */
package com.eltarix.kshop.model.livemobile.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

/**
 * data is nullable, so callers must handle a body where the key is absent or null before reaching
 * brdList or cmmUrl.
 */
data class GetBroadcastMainListResponse(
    @SerializedName("data")
    val data: Data?
) : CommonResponse() {

    data class Data(
        @SerializedName("brdList")
        val brdList: ArrayList<BrdInfo>?,
        @SerializedName("cmmUrl")
        val cmmUrl: CmmUrl?
    )

    data class CmmUrl(
        @SerializedName("shImgList")
        val shImgList: ArrayList<ShImgList>?,
        @SerializedName("emoticonList")
        val emoticonList: ArrayList<EmoticonList>
    )

    /**
     * Seven fields are var, so a held entry can be changed in place: brdStatus, brdTrnsType,
     * playbackUrl, vodPlaybackUrl, thmbnlUrl, likeCount and prdList. Because all constructor
     * properties take part in the data class equals and hashCode, changing one also changes how
     * the entry compares and hashes.
     */
    data class BrdInfo(
        @SerializedName("brdStatus")
        var brdStatus: String?,
        @SerializedName("brdType")
        val brdType: String?,
        @SerializedName("brdTrnsType")
        var brdTrnsType: String,
        @SerializedName("brdSchdId")
        val brdSchdId: String,
        @SerializedName("brdSchdNm")
        val brdSchdNm: String,
        /** 방송 시작 시각 */
        @SerializedName("brdBgnDtm")
        val brdBgnDtm: Long,
        @SerializedName("brdClDtm")
        val brdClDtm: Long,
        @SerializedName("rtmpUrl")
        val rtmpUrl: String?,
        @SerializedName("playbackUrl")
        var playbackUrl: String?,
        @SerializedName("vodPlaybackUrl")
        var vodPlaybackUrl: String?,
        /** 방송 썸네일 이미지 */
        @SerializedName("thmbnlUrl")
        var thmbnlUrl: String?,
        @SerializedName("chatGroupId")
        val chatGroupId: String?,
        @SerializedName("chatHeight")
        val chatHeight: String,
        @SerializedName("likeCount")
        var likeCount: Int,
        @SerializedName("chatUserYN")
        val chatUserYN: String?,
        @SerializedName("hlsPlayUrl")
        val hlsPlayUrl: String?,
        @SerializedName("backgroundImgUrl")
        val backgroundImgUrl: String?,
        @SerializedName("deepLinkUrl")
        val deepLinkUrl: String?,
        @SerializedName("prdList")
        var prdList: List<PrdList>?,
    )

    data class ShImgList(
        @SerializedName("imgUrl")
        val imgUrl: String,
        @SerializedName("imgTitle")
        val imgTitle: String,
    )

    data class EmoticonList(
        @SerializedName("imgUrl")
        val imgUrl: String,
        @SerializedName("imgTitle")
        val imgTitle: String,
    )

    /**
     * Product entry that can be written to a Parcel and rebuilt from it through CREATOR, which
     * calls the Parcel constructor.
     */
    data class PrdList(
        @SerializedName("prdId")
        val prdId: String,
        @SerializedName("prdNm")
        val prdNm: String,
        @SerializedName("prdPrice")
        val prdPrice: Int,
        @SerializedName("prdImgUrl")
        val prdImgUrl: String?,
        @SerializedName("dlgPrdYn")
        val dlgPrdYn: String?,
        @SerializedName("mcLngtrIntfInttMms")
        val mcLngtrIntfInttMms: Int,
        @SerializedName("mcPnMaxSvngAmt")
        val mcPnMaxSvngAmt: Int,
        @SerializedName("isClaimDc")
        val isClaimDc: String?,
        @SerializedName("isImmediateDc")
        val isImmediateDc: String?,
        @SerializedName("isDlvf")
        val isDlvf: String?,
        @SerializedName("isCoupon")
        val isCoupon: String?,
        @SerializedName("prdSpTpCd")
        val prdSpTpCd: String?,
        @SerializedName("prdVodUrl")
        val prdVodUrl: String?,
    ) : Parcelable {
        // Missing strings are read back as empty strings
        constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readInt(),
            source.readString() ?: "",
            source.readString() ?: "",
            source.readInt(),
            source.readInt(),
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
        )

        // Writes thirteen values in a fixed order: two strings, an int, two strings, two ints,
        // then six strings. The Parcel constructor reads them in the same sequence, so adding,
        // removing or reordering a field here without the same change there shifts every later
        // read. A null such as prdImgUrl comes back as "", so a round trip does not keep null.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(prdId)
            dest.writeString(prdNm)
            dest.writeInt(prdPrice)
            dest.writeString(prdImgUrl)
            dest.writeString(dlgPrdYn)
            dest.writeInt(mcLngtrIntfInttMms)
            dest.writeInt(mcPnMaxSvngAmt)
            dest.writeString(isClaimDc)
            dest.writeString(isImmediateDc)
            dest.writeString(isDlvf)
            dest.writeString(isCoupon)
            dest.writeString(prdSpTpCd)
            dest.writeString(prdVodUrl)
        }

        // Returns 0 because no field holds a file descriptor.
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a plain static field, which is where the Android
             * Parcelable mechanism looks for it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<PrdList> = object : Parcelable.Creator<PrdList> {
                override fun createFromParcel(source: Parcel): PrdList {
                    return PrdList(source)
                }

                // Returns an array of nulls with the requested size.
                override fun newArray(size: Int): Array<PrdList?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
