/*
 * Routes the intro API result for IntroActivity. A successful response is stored globally and may
 * replace the domain, base URL and base path with its domainUrl, after which currentUrl follows
 * baseUrl. An urgent notice URL takes precedence over update handling. Failures show an error
 * dialog whose action finishes the activity.
 */
package app.ui.handlers

import android.net.Uri
import android.support.v4.media.session.b_2
import android.view.View
import android.webkit.URLUtil
import android.widget.RelativeLayout
import android.widget.TextView
import com.eltarix.kshop.App
import config.AppConfig
import app.platform.PlatformBridge
import com.eltarix.kshop.IntroActivity
import com.eltarix.kshop.api.ApiResult
import com.eltarix.kshop.api.response.IntroResponse
import com.eltarix.kshop.webview.MyWebView

class IntroResultHandler(private val activity: IntroActivity) : (ApiResult<IntroResponse>) -> Unit {

    override fun invoke(apiResult: ApiResult<IntroResponse>) {
        if (apiResult is ApiResult.Success<*>) {
            val introResponse = (apiResult as ApiResult.Success<IntroResponse>).data
            if (introResponse.isSuccessful) {
                App.instance.appGlobalData.introInfo = introResponse

                val domainUrl = introResponse.data?.appInfo?.domainUrl
                if (domainUrl != null) {
                    val parsed = Uri.parse(domainUrl)
                    val host = parsed.host
                    val scheme = parsed.scheme
                    val validScheme = scheme != null && scheme in listOf("http", "https")
                    if (validScheme && host != null && !host.isBlank()) {
                        val (base, path) = b_2.C(domainUrl)
                        AppConfig.domain = base
                        AppConfig.baseUrl = base
                        AppConfig.basePath = path
                    } else {
                        // An unusable or missing domainUrl leaves domain and baseUrl untouched and
                        // only recomputes basePath from the existing domain.
                        val (_, path) = b_2.C(AppConfig.domain)
                        AppConfig.basePath = path
                    }
                } else {
                    val (_, path) = b_2.C(AppConfig.domain)
                    AppConfig.basePath = path
                }
                // Runs on every successful path, so currentUrl matches whichever baseUrl is now in
                // effect.
                AppConfig.currentUrl = AppConfig.baseUrl

                PlatformBridge.logVerbose()

                // An urgent notice is shown in the intro web view instead of continuing
                val urgentInfo = introResponse.data?.urgentInfo
                val urgentUrl = urgentInfo?.url
                if (!urgentUrl.isNullOrEmpty()) {
                    val contentLayout = activity.binding.v as androidx.biometric.e
                    val webView = (activity.binding.v as androidx.biometric.e).v as MyWebView
                    // Relative URLs are joined to baseUrl with one slash, so '/notice' and
                    // 'notice' both become baseUrl + '/notice'. Absolute http(s) URLs are used as
                    // is, and a whitespace-only URL falls back to baseUrl.
                    val targetUrl = if (urgentUrl.isNotBlank()) {
                        if (URLUtil.isNetworkUrl(urgentUrl)) urgentUrl else {
                            when {
                                urgentUrl.startsWith("/") -> "${AppConfig.baseUrl}$urgentUrl"
                                else -> "${AppConfig.baseUrl}/$urgentUrl"
                            }
                        }
                    } else AppConfig.baseUrl

                    webView.loadUrl(targetUrl)
                    ((activity.binding.v as androidx.biometric.e).e as RelativeLayout).visibility = View.VISIBLE
                    (contentLayout.i as TextView).setOnClickListener(IntroClickListener(activity, 0))
                } else {
                    activity.handleUpdateResponse(introResponse)
                }
            } else {
                // A reply that parsed but is flagged unsuccessful has no cause, so an empty
                // Throwable is passed.
                activity.showErrorDialog(Throwable(), IntroAction(activity, 0))
            }
        } else if (apiResult is ApiResult.Error) {
            activity.showErrorDialog(apiResult.throwable, IntroAction(activity, 1))
        }
    }
}
