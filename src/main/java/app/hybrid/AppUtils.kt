/*
 * Small app-wide helpers: open a store page or a given link, parse JSON into a class with Gson and
 * return null on failure, and read the installed package's versionName. The AppUtils object
 * forwards to these top-level functions for callers that want a static-style entry point.
 */
package app.hybrid

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.eltarix.kshop.App
import com.google.gson.Gson
import compat.PackageInfoFlagsHelper
import logging.AppLogHolder

fun Context.openStore(url: String? = null) {
    // A null or empty url falls back to the market details page for this app's own package name;
    // any other string is parsed as given.
    val uri = if (url.isNullOrEmpty()) Uri.parse("market://details?id=$packageName") else Uri.parse(url)
    try {
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: ActivityNotFoundException) {
        // No app can open the link; ignore.
    }
}

/**
 * Any exception thrown while parsing, such as on malformed JSON, is logged and gives null, so
 * callers must always handle a null result.
 */
fun <T> fromJson(clazz: Class<T>, str: String): T? = try {
    Gson().fromJson(str, clazz)
} catch (e: Exception) {
    e.toString()
    AppLogHolder.bridge.logError()
    null
}

fun requireContext(context: Context) {
    // Intentionally empty.
}

val versionName: String
    get() {
        val context = App.instance
        val packageManager = context.packageManager
        val packageName = context.packageName
        // The getPackageInfo overload is chosen by SDK level: API 33 and above takes a flags
        // object, older levels take int flags. Any failure gives null and so an empty version
        // name.
        val packageInfo: PackageInfo? = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageInfoFlagsHelper.create())
            } else {
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val versionName = packageInfo?.versionName ?: ""
        "getVersionName: $versionName"
        AppLogHolder.bridge.logVerbose()
        return versionName
    }

// Facade over the functions above, in the form callers use.
object AppUtils {
    fun getVersionName(): String = versionName

    fun openStore(context: Context, url: String? = null) = context.openStore(url)

    fun <T> fromJson(clazz: Class<T & Any>, str: String): T? = app.hybrid.fromJson(clazz, str)
}
