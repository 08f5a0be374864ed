package runnables

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.WebView
import androidx.core.content.ContextCompat
import app.ui.handlers.BaseWebViewActivity
import com.eltarix.kshop.data.WebInterfaceData

/**
 * Kind 14 (activity, permission request): tells the page whether images may be read, callback('Y'|'N').
 * Kind 15 (web view, activity): scrolls the web view back to where it was before full screen.
 */
class ImageShowRunnable(private val kind: Int, private val target: Any, private val arg: Any) : Runnable {
    override fun run() {
        when (kind) {
            14 -> {
                val activity = target as BaseWebViewActivity
                val callback = (arg as WebInterfaceData.Permission).callback ?: return
                val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
                    else Manifest.permission.READ_EXTERNAL_STORAGE
                val granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
                activity.webView?.evaluateJavascript("$callback('${if (granted) "Y" else "N"}')", null)
            }
            else -> {
                (target as WebView).scrollTo(0, (arg as BaseWebViewActivity).customViewVisibility)
            }
        }
    }
}
