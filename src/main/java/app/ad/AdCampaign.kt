/*
 * Carries one ad campaign's settings and reward data, built either positionally or from a Parcel,
 * and written back with writeToParcel. The Parcel layout is fixed: five ints, five strings, a
 * double, two strings, an int, a list, two ints and a string. The parcel constructor reads in
 * exactly that order. The positional constructor takes its arguments in the same order, so both
 * paths fill the fields identically.
 */
package app.ad

import android.os.Parcel
import android.os.Parcelable
import parcels.ParcelCreator

class AdCampaign : Parcelable {
    val adType: Int
    val rewardType: Int
    val rewardPrice: Double
    val bm_key: Int
    val bmCheck: Int
    val campaignId: Int
    val campaignName: String?
    val campaignPackage: String?
    val joinDescription: String?
    val rewardDescription: String?
    val ctaText: String?
    val priceMark: String?
    val nstKey: String?
    val convFlag: Int
    val ctvList: ArrayList<*>?
    val rewardCount: Int
    val sortOrder: Int
    val imageUrl: String?

    constructor(parcel: Parcel) {
        // Read order differs from declaration order: campaignId comes third and rewardPrice comes
        // after ctaText, matching writeToParcel rather than the property list.
        adType = parcel.readInt()
        rewardType = parcel.readInt()
        campaignId = parcel.readInt()
        bm_key = parcel.readInt()
        bmCheck = parcel.readInt()
        campaignName = parcel.readString()
        campaignPackage = parcel.readString()
        joinDescription = parcel.readString()
        rewardDescription = parcel.readString()
        ctaText = parcel.readString()
        rewardPrice = parcel.readDouble()
        priceMark = parcel.readString()
        nstKey = parcel.readString()
        convFlag = parcel.readInt()
        // AdBanner's class loader is used to resolve the list elements, so Parcelable items such
        // as AdBanner can be rebuilt; a list written as null comes back as null.
        ctvList = parcel.readArrayList(AdBanner::class.java.classLoader)
        rewardCount = parcel.readInt()
        sortOrder = parcel.readInt()
        imageUrl = parcel.readString()
    }

    /**
     * Arguments are positional in parcel order, so i3 becomes campaignId and d becomes
     * rewardPrice, not the fields in declaration order.
     */
    constructor(i: Int, i2: Int, i3: Int, i4: Int, i5: Int, str: String?, str2: String?, str3: String?, str4: String?, str5: String?, d: Double, str6: String?, str7: String?, i6: Int, arrayList: ArrayList<*>?, i7: Int, i8: Int, str8: String?) {
        adType = i
        rewardType = i2
        campaignId = i3
        bm_key = i4
        bmCheck = i5
        campaignName = str
        campaignPackage = str2
        joinDescription = str3
        rewardDescription = str4
        ctaText = str5
        rewardPrice = d
        priceMark = str6
        nstKey = str7
        convFlag = i6
        ctvList = arrayList
        rewardCount = i7
        sortOrder = i8
        imageUrl = str8
    }

    /**
     * Builds a debug string of the fields up to ctvList; rewardCount, sortOrder and imageUrl are
     * not included.
     */
    override fun toString(): String {
        return "adtype='" + this.adType + "'rewardtype='" + this.rewardType + "'campid='" + this.campaignId + "'bm='" + this.bm_key + "'bmcheck='" + this.bmCheck + "', name='" + this.campaignName + "', campaignPackage='" + this.campaignPackage + "', joindesc='" + this.joinDescription + "', rewarddesc='" + this.rewardDescription + "', cta='" + this.ctaText + "', rewardprice='" + this.rewardPrice + "', pricemark='" + this.priceMark + "', nstkey='" + this.nstKey + "', convflag='" + this.convFlag + "', ctv='" + this.ctvList + "'"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(this.adType)
        parcel.writeInt(this.rewardType)
        parcel.writeInt(this.campaignId)
        parcel.writeInt(this.bm_key)
        parcel.writeInt(this.bmCheck)
        parcel.writeString(this.campaignName)
        parcel.writeString(this.campaignPackage)
        parcel.writeString(this.joinDescription)
        parcel.writeString(this.rewardDescription)
        parcel.writeString(this.ctaText)
        parcel.writeDouble(this.rewardPrice)
        parcel.writeString(this.priceMark)
        parcel.writeString(this.nstKey)
        parcel.writeInt(this.convFlag)
        // writeList stores each element with its type, which is why the reading side needs a class
        // loader.
        parcel.writeList(this.ctvList)
        parcel.writeInt(this.rewardCount)
        parcel.writeInt(this.sortOrder)
        parcel.writeString(this.imageUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdCampaign> = ParcelCreator(5)
    }
}
