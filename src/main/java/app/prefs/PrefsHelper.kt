package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.eltarix.kshop.App
import java.util.UUID

/**
 * The app's preferences file "kshop", and the device id kept in it.
 */
object PrefsHelper {
    fun prefs(): SharedPreferences = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)

    fun preferences(): SharedPreferences = prefs()

    fun getPreferences(): SharedPreferences = prefs()

    /**
     * The id is made once, on first use, and kept under "pref_app_uuid".
     */
    fun getDeviceId(): String {
        prefs().getString("pref_app_uuid", null)?.takeIf { it.isNotEmpty() }?.let { return it }
        val uuid = UUID.randomUUID().toString()
        prefs().edit().putString("pref_app_uuid", uuid).apply()
        return uuid
    }

    fun getAppKey(): String = getDeviceId()
}
