package extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.eltarix.kshop.R
import com.eltarix.kshop.model.AlertAction
import com.eltarix.kshop.ui.mobilelive.MobileLivePrepareActivity
import config.AppConfig
import rb.StringEncoder
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import util.HashUtils

// The earlier Kotlin line's extension functions.

/** A page path made whole against the server: blank gives the home, a full URL stays as it is. */
fun String?.getOrCompletion(): String = when {
    isNullOrBlank() -> AppConfig.homeUrl
    URLUtil.isNetworkUrl(this) -> this
    startsWith("/") -> AppConfig.baseUrl + this
    else -> AppConfig.baseUrl + "/" + this
}

/** Runs [script] in the page on the web view's own thread, the only one that may call it. */
fun WebView.callJS(script: String) {
    if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(script, null) else post { evaluateJavascript(script, null) }
}

/** The settings every page of the line needs: script, storage, zoom and cookies. */
@JvmName("defaults")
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

/** The live broadcasts: the mobile live screen, over the fragment's screen. */
fun goOnAir(fragment: Fragment) {
    val activity = fragment.activity ?: return
    DialogUtils.push(activity, MobileLivePrepareActivity.new(activity), true)
}

fun ImageView.load(url: String?) {
    Glide.with(this).load(url).into(this)
}

/** A URL-encoded value, decoded (UTF-8). */
fun String.getDecodeUtf8(): String = URLDecoder.decode(this, "UTF-8")

fun String.getParseUri(): Uri = Uri.parse(this)

/** Opens this URL in the app that shows it. */
fun String.startActivity(activity: Activity) = activity.startActivity(getIntent(this))

/** The link in the app's scheme: a web link becomes the app's goWeb link to it. */
fun Uri.toScheme(): Uri = if (scheme == "http" || scheme == "https") {
    Uri.parse("kshop://goWeb?type=sub1&url=" + StringEncoder.getEncodeUtf8(toString()))
} else this

/** This URI with [params] added to its query. */
fun Uri.addParams(params: Map<String, String>): Uri =
    buildUpon().apply { params.forEach { (key, value) -> appendQueryParameter(key, value) } }.build()

/** Opens a screen sliding in from the right, or from the bottom. */
fun Activity.push(intent: Intent, fromBottom: Boolean = false) = DialogUtils.push(this, intent, fromBottom)

fun Activity.pop() = DialogUtils.pop(this)

/** Opens a screen over this one, from the bottom. */
fun Activity.present(intent: Intent) = DialogUtils.push(this, intent, true)

fun FragmentActivity.replace(fragment: Fragment, containerId: Int) =
    supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()

var View.visible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }

// For the mobile live screens

@JvmName("pushFrom")
fun push(activity: Activity, intent: Intent, fromBottom: Boolean = false) = DialogUtils.push(activity, intent, fromBottom)

/** A notice with a title and one button. */
fun showNoticeAlert(activity: Activity, @StringRes title: Int, message: String, positiveClickListener: ((AlertAction) -> Unit)? = null) =
    DialogUtils.showNoticeAlert(activity, title, message, positiveClickListener)

fun Activity.showNoticeAlert(@StringRes message: Int) = DialogUtils.showNoticeAlert(this, message)

fun Activity.showNoticeAlert(message: String?) = DialogUtils.showNoticeAlert(this, message ?: "", getString(R.string.confirm))

fun Activity.showTitleAlert(title: String, message: String, positive: String, negative: String?, callback: ((AlertAction) -> Unit)? = null) =
    DialogUtils.showTitleAlert(this, title, message, positive, negative, callback)

/** Whether the device can call and send messages. */
fun availableCall(activity: Activity) = activity.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

fun getEncodeUtf8(text: String) = StringEncoder.getEncodeUtf8(text)

fun String.getConvertCurrency() = HashUtils.getConvertCurrency(this)

fun ImageView.load(url: String?, width: Int, height: Int) {
    Glide.with(this).load(url).override(width, height).into(this)
}

@JvmName("loadInto")
fun load(target: ImageView, drawableRes: String?, imageWidth: Int, imageHeight: Int) = target.load(drawableRes, imageWidth, imageHeight)

fun ImageView.loadCircleImage(url: String?) {
    Glide.with(this).load(url).circleCrop().into(this)
}

@JvmName("loadCircleInto")
fun loadCircleImage(target: ImageView, drawableRes: String?) = target.loadCircleImage(drawableRes)
