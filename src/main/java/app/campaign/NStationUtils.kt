/*
 * Shared helpers for the SDK screens: price formatting, a registry of open SDK activities with a
 * way to close them, and a package-installed check. It also builds the CDN page URL, taking media,
 * user and host settings from the "NStationSDK" preferences and colours from the theme.
 * CampaignPresenter reads activityStates and calls isPackageInstalled and buildCdnUrl.
 */
package app.campaign

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity
import com.eltarix.kshop.R
import config.AppConfig

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NStationUtils {

    companion object {

        /**
         * Maps activity class names to whether they are active; finishSdkActivities acts only on
         * entries set to true, and a missing name counts as inactive.
         */
        val activityStates: MutableMap<String, Boolean> = mutableMapOf()

        /**
         * mark chooses the decimals: for 1234.56, mark 1 gives "1,234.6", mark 2 gives "1,234.56",
         * and any other mark gives "1,235".
         */
        fun formatPrice(mark: Int, price: Double): String{
            return when(mark){
                1 -> DecimalFormat("###,###.#").format(price)
                2 -> DecimalFormat("###,###.##").format(price)
                else -> DecimalFormat("###,###").format(price)
            }
        }

        fun finishSdkActivities(context: AppCompatActivity) {
            val sdkActivities = listOf(
                "com.mitetix.nstation.ui.activity.BenefitsReceivedActivity",
                "com.mitetix.nstation.ui.activity.DetailActivity",
                "com.mitetix.nstation.ui.activity.InAppBrowserActivity",
                "com.mitetix.nstation.ui.activity.WebViewActivity",
                "com.mitetix.nstation.ui.activity.NStationActivity"
            )
            for (className in sdkActivities) {
                val isActive = activityStates[className]
                if (isActive == true) {
                    // Each active activity gets an explicit intent in the host package with
                    // CLEAR_TOP and the finish_sdk_activities extra; nothing here resets the map.
                    val finishIntent = Intent().apply {
                        setClassName(context.packageName, className)
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra("finish_sdk_activities", true)
                    }
                    context.startActivity(finishIntent)
                }
            }
        }

        fun isPackageInstalled(packageManager: PackageManager, packageName: String?): Boolean {
            return try {
                // getPackageInfo throws NameNotFoundException for an absent package, which becomes
                // false; a null name throws NullPointerException instead.
                packageManager.getPackageInfo(packageName!!, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        fun buildCdnUrl(context: Context): Uri.Builder {
            val preferences = context.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)
            val mediaKey = preferences.getInt("PREFER_MKEY", -1)
            // A separate media-campaign key is stored for each offer-wall type.
            val mediaCampaignKey = preferences.getInt(if (AppConfig.offerWallType == OfferWallType.OFFERWALL)
                "PREFER_MCKEY_OFFERWALL" else "PREFER_MCKEY_CAROUSEL", -1
                )
            val userId = preferences.getString("PREFER_USER_ID", "")
            val paramColor = context.getColor(R.color.nstation_sdk_color_theme)
            val paramColor2 = context.getColor(R.color.nstation_sdk_color_theme_disable)
            val paramCopyright = preferences.getBoolean("PREFER_FOOTER_VISIBILITY", true)
            // The current local time to the hour, as ten digits.
            val ymdhs = SimpleDateFormat("yyyyMMddHH", Locale.getDefault()).format(Date())
            val isDev = preferences.getString("PREFER_HOST_CDNET_URL",null)?.let {
                it.startsWith("http://", false)
            } ?: "https://cdn.example/nap/cs/".startsWith("http://", false)

            // An absent or empty stored host falls back to the default CDN address.
            val uri = preferences.getString(
                    "PREFER_HOST_CDNET_URL",null)?.let {
                if (it.isNotEmpty()) it else null
            }?.let {
                Uri.parse(it)
            } ?: Uri.parse("https://cdn.example/nap/cs/")

            // For colours, toHexString of 0xFF3366CC is "ff3366cc", and dropping two characters
            // leaves "3366cc"; this removes the alpha byte only when alpha is at least 0x10.
            val uriBuilder = uri.buildUpon()
                .appendQueryParameter("mkey", mediaKey.toString())
                .appendQueryParameter("mckey", mediaCampaignKey.toString())
                .appendQueryParameter("userid", userId)
                .appendQueryParameter("inapp", "y")
                .appendQueryParameter("color", Integer.toHexString(paramColor).substring(2))
                .appendQueryParameter("disablecolor", Integer.toHexString(paramColor2).substring(2))
                .appendQueryParameter("copyright", paramCopyright.toString())
                .appendQueryParameter("ymdh", ymdhs)
                .appendQueryParameter("dev", if (isDev) "y" else "n")

            return uriBuilder
        }
    }
}
