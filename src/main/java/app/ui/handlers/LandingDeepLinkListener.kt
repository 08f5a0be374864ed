/*
 * Decides where the landing activity goes after a deep-link lookup. Each outcome launches
 * landingIntent and finishes this activity. Only a found link with a value adds the extras that
 * mark landing as needed and carry the target link, and it launches without the lifecycle check.
 * The other branches launch only while the activity is neither finishing nor destroyed.
 */
package app.ui.handlers

import android.content.Intent
import android.net.Uri
import app.platform.PlatformBridge
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.bumptech.glide.d_2
import com.eltarix.kshop.LandingActivity

class LandingDeepLinkListener(
    private val activity: LandingActivity,
    private val landingIntent: Intent
) : DeepLinkListener {

    override fun onDeepLinking(deepLinkResult: DeepLinkResult) {
        when (deepLinkResult.status) {
            DeepLinkResult.Status.FOUND -> {
                PlatformBridge.logVerbose()
                val deepLink = deepLinkResult.deepLink
                // A FOUND status can still lack a value, which falls through to a plain launch.
                val linkValue = deepLink?.deepLinkValue
                if (linkValue != null) {
                    PlatformBridge.logVerbose()
                    landingIntent.putExtra("extra_need_landing", true)
                    val uri = Uri.parse(linkValue)
                    // When d_2.v(uri) is true, the 'url' query parameter, possibly null, becomes
                    // the link. Otherwise the raw deep-link value is passed.
                    val queryParam = if (d_2.v(uri)) uri.getQueryParameter("url") else linkValue
                    landingIntent.putExtra("extra_link", queryParam)
                    activity.startActivity(landingIntent)
                    activity.finish()
                } else {
                    PlatformBridge.logVerbose()
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.startActivity(landingIntent)
                        activity.finish()
                    }
                }
            }
            DeepLinkResult.Status.NOT_FOUND -> {
                PlatformBridge.logVerbose()
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.startActivity(landingIntent)
                    activity.finish()
                }
            }
            else -> {
                PlatformBridge.logVerbose()
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.startActivity(landingIntent)
                    activity.finish()
                }
            }
        }
    }
}
