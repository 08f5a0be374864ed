package webtools

import android.content.Context
import android.webkit.WebView
import app.analytics.AnalyticsConfig
import app.prefs.PrefsHelper
import config.AppConfig

object WebViewAugmenter {
    /** Names the app to the pages in the user agent, as the main web view does. */
    fun augmentWebView(view: WebView, context: Context) {
        view.settings.userAgentString += " ${AppConfig.USER_AGENT} /_ga_cid=${AnalyticsConfig.clientKey[0]}; uuid=${PrefsHelper.getDeviceId()};"
    }
}
