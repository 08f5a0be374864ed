package app.ui.handlers

import com.eltarix.kshop.App
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * The advertising id from Google Play services, or null where they can't give one.
 */
fun fetchAdId(app: App): String? = runCatching { AdvertisingIdClient.getAdvertisingIdInfo(app).id }.getOrNull()
