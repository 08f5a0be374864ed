package compat

import android.os.Bundle
import androidx.annotation.RequiresApi
import com.google.android.gms.common.api.Status

/**
 * Typed reads of parcelables from a Bundle (API 33+).
 */
object ParcelReader {
    @RequiresApi(33)
    @JvmStatic
    fun readStatus(bundle: Bundle): Status? =
        bundle.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_STATUS", Status::class.java)
}
