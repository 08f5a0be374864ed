/*
 * Rebuilds ad models from a Parcel: kind 5 gives AdCampaign and any other kind gives AdBanner. T
 * must match the kind, because the unchecked cast only fails where the value is used.
 */
package parcels

import android.os.Parcel
import android.os.Parcelable
import app.ad.AdBanner
import app.ad.AdCampaign

/** Parcelable.Creator for the ad models: kind 5 makes AdCampaign, 6 AdBanner. */
@Suppress("UNCHECKED_CAST")
class ParcelCreator<T>(private val kind: Int) : Parcelable.Creator<T> {
    override fun createFromParcel(parcel: Parcel): T =
        (if (kind == 5) AdCampaign(parcel) else AdBanner(parcel)) as T

    override fun newArray(size: Int): Array<T?> =
        (if (kind == 5) arrayOfNulls<AdCampaign>(size) else arrayOfNulls<AdBanner>(size)) as Array<T?>
}
