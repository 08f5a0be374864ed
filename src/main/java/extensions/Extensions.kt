package extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.eltarix.kshop.WebViewActivity
import com.eltarix.kshop.model.AlertAction
import config.AppConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The earlier Kotlin line's extension functions.

/** A page path made whole against the server: blank gives the home, a full URL stays as it is. */
fun String?.getOrCompletion(): String = when {
    isNullOrBlank() -> AppConfig.homeUrl
    URLUtil.isNetworkUrl(this) -> this
    startsWith("/") -> AppConfig.baseUrl + this
    else -> AppConfig.baseUrl + "/" + this
}

/** The app's web page screen, opened on [url]. */
fun Context.pageIntent(url: String?): Intent = Intent(this, WebViewActivity::class.java).putExtra("extra_link", url.getOrCompletion())

fun WebView.callJS(script: String) = evaluateJavascript(script, null)

/** The settings every page of the line needs: script, storage, zoom and cookies. */
fun WebView.default() {
    settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = true
        textZoom = 100
        useWideViewPort = true
        loadWithOverviewMode = true
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        javaScriptCanOpenWindowsAutomatically = true
        mediaPlaybackRequiresUserGesture = false
    }
    CookieManager.getInstance().apply {
        setAcceptCookie(true)
        setAcceptThirdPartyCookies(this@default, true)
    }
}

fun Activity.showAlert(message: String, positive: String, negative: String?, callback: ((AlertAction) -> Unit)? = null) =
    DialogUtils.showAlert(this, message, positive, negative, callback)

fun Activity.showAlert(@StringRes message: Int, positive: String, negative: String?, callback: ((AlertAction) -> Unit)? = null) =
    showAlert(getString(message), positive, negative, callback)

fun Fragment.showAlert(@StringRes message: Int, positive: String, negative: String?, callback: ((AlertAction) -> Unit)? = null) =
    requireActivity().showAlert(message, positive, negative, callback)

fun showSingleAlert(activity: Activity, title: String, message: String, positive: String, negative: String?, callback: ((AlertAction) -> Unit)?) =
    DialogUtils.showTitleAlert(activity, title, message, positive, negative, callback)

fun Long.toDateFormat(): String = SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(Date(this))

fun toYn(value: Boolean) = if (value) "Y" else "N"

fun areNotificationEnabled(context: Context) = NotificationManagerCompat.from(context).areNotificationsEnabled()

fun isPackageInstall(packageName: String, context: Context): Boolean =
    try { context.packageManager.getPackageInfo(packageName, 0); true } catch (e: Exception) { false }

fun isFinishing(fragment: Fragment) = !fragment.isAdded || fragment.requireActivity().isFinishing

fun getScheme(url: String): String = Uri.parse(url).scheme ?: ""

/** A query value of [uri], also of one like "sms:010?body=..." that has no path to split. */
fun getQueryParameter(uri: Uri, key: String, default: String): String =
    (if (uri.isOpaque) Uri.parse("?" + uri.encodedSchemeSpecificPart.substringAfter('?', "")) else uri).getQueryParameter(key) ?: default

fun Uri.queryParameter(key: String): String? = getQueryParameter(key)

fun getIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

fun getMarketIntent(packageName: String) = getIntent("market://details?id=$packageName")

/** The live broadcasts: their page, over the fragment's screen. */
fun goOnAir(fragment: Fragment) {
    val activity = fragment.activity ?: return
    DialogUtils.push(activity, activity.pageIntent(AppConfig.url.ml))
}

fun ImageView.load(url: String?) {
    Glide.with(this).load(url).into(this)
}
