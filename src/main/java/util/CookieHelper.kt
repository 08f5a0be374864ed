package util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.webkit.CookieManager
import app.prefs.PrefsHelper
import config.AppConfig

object CookieHelper {
    fun dpToPixel(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** The height of a system bar by its dimension name ("status_bar_height", ...), 0 if none. */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getResourcesHeight(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun getDeviceHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getStatusBarHeight(context: Context): Int = getResourcesHeight(context, "status_bar_height")

    /** Keeps the page's PCID cookie (the browser id the pages set) in the app's preferences. */
    fun savePcidCookie() {
        val pcid = CookieManager.getInstance().getCookie(AppConfig.cookieUrl)?.split(";")
            ?.map { it.trim().split("=", limit = 2) }?.firstOrNull { it[0] == "PCID" }?.getOrNull(1) ?: return
        PrefsHelper.prefs().edit().putString("pcid", pcid).apply()
    }
}
