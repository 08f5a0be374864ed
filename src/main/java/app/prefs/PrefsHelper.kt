package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.bumptech.glide.c_2
import java.util.UUID

/**
 * The app's preferences file "kshop", and the device id kept in it.
 */
object PrefsHelper {
    fun prefs(): SharedPreferences = c_2.m().getSharedPreferences("kshop", Context.MODE_PRIVATE)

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
