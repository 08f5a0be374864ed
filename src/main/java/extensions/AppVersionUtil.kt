/*
 * Reports the app's version name. It also writes the offerwall's settings to the preferences file
 * named NStationSDK, reading the customer id from AppConfig at call time.
 */
package extensions

import android.app.Activity
import android.content.Context
import app.hybrid.versionName
import config.AppConfig

object AppVersionUtil {
    fun getAppVersion(context: Context): String = versionName

    /** The offerwall's settings for the logged-in customer, before its screen opens. */
    fun initNStation(activity: Activity) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the values can be read right after the call.
        activity.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE).edit()
            .putInt("PREFER_MKEY", 1013)
            .putInt("PREFER_MCKEY_OFFERWALL", 10043)
            .putString("PREFER_USER_ID", AppConfig.customer.encCstId)
            .apply()
    }
}
