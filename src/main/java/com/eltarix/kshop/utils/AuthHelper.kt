/*
 * Shows a biometric prompt on the given activity and reports the result through a stored listener
 * that takes a success flag and an AuthError. The prompt callback adapter is built once with a
 * reference to this helper. authenticate stores the caller's listener before showing the prompt,
 * and the lifecycle observer clears the listener when the activity is destroyed.
 */
package com.eltarix.kshop.utils

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.eltarix.kshop.R
import app.hybrid.AuthCallbackAdapter
import helper.AuthError
import logging.AppLogHolder

class AuthHelper(val activity: FragmentActivity) : DefaultLifecycleObserver {
    // 생체인증 콜백
    var authListener: ((success: Boolean, error: AuthError) -> Unit)? = null

    /**
     * The executor runs prompt callbacks on the main thread; it is created lazily on the first
     * authenticate.
     */
    private val executor by lazy { ContextCompat.getMainExecutor(activity) }
    private val authCallback: AuthCallbackAdapter

    init {
        activity.lifecycle.addObserver(this)
        authCallback = AuthCallbackAdapter(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        AppLogHolder.logger.d()
        authListener = null
    }

    fun authenticate(listener: (success: Boolean, error: AuthError) -> Unit) {
        this.authListener = listener
        val activity_instance = activity

        // 생체인증
        val promptInfo = BiometricPrompt.PromptInfo.Builder().setTitle("생체 인증 로그인")
            .setNegativeButtonText(activity_instance.getString(R.string.txt_cancel))
            .build()

        BiometricPrompt(activity_instance, executor, authCallback).authenticate(promptInfo) ?: run {
            listener(false, AuthError.ERROR_OTHER)
            authListener = null
        }
    }
}
