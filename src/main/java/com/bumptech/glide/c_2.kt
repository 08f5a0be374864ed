package com.bumptech.glide

import android.util.Base64
import java.security.SecureRandom

/**
 * A small login helper.
 */
object c_2 {
    /** A fresh PKCE code verifier for a login request. */
    @JvmStatic
    fun d(): String {
        val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
