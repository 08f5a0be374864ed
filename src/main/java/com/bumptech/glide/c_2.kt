package com.bumptech.glide

import android.content.Context
import android.util.Base64
import android.view.Window
import androidx.core.view.WindowCompat
import com.eltarix.kshop.App
import java.security.SecureRandom

/**
 * The app holder: the application and its context, and small window and login helpers.
 */
object c_2 {
    @JvmStatic
    fun m(): Context = App.instance

    @JvmStatic
    fun o(): App = App.instance

    /** A fresh PKCE code verifier for a login request. */
    @JvmStatic
    fun d(): String {
        val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    @JvmStatic
    fun y(window: Window, decorFitsSystemWindows: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows)
    }
}
