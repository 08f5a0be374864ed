/*
 * Builds a value on demand for the host activity: kind 0 gives an AuthHelper, 1 gives a
 * LoginHandler, and any other kind opens the app's system details settings and returns Unit.
 */
package app.ui.handlers

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.hybrid.LoginHandler
import com.eltarix.kshop.utils.AuthHelper

class LazyProviderLambda(
    private val host: BaseWebViewActivity,
    private val kind: Int
) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> AuthHelper(host)
            1 -> LoginHandler(host)
            else -> {
                val context = host
                // Uri.fromParts builds a "package:" URI from the package name, which is the form
                // this settings action takes.
                context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
            }
        }
    }
}
