/*
 * Checks whether biometrics can be used and shows the system biometric prompt. openBiometric does
 * not call canAuthenticate, so callers choose when to run that check. openBiometric builds a
 * prompt tied to the activity and routes its results through AuthenticateCallbackAdapter into the
 * caller's AuthenticateCallback.
 */
package com.eltarix.kshop.core

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.eltarix.kshop.R
import logging.Logger

object BiometricUtil {

    fun canAuthenticate(context: Context): Boolean {
        val biometricManager = BiometricManager.from(context)
        var result = false
        // Passing STRONG and WEAK together accepts either class, so only BIOMETRIC_SUCCESS yields
        // true. No enrollment, missing or unavailable hardware, and any other status all leave
        // result false and are only logged.
        when (biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG or
                    BiometricManager.Authenticators.BIOMETRIC_WEAK
        )) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                Logger.d("canAuthenticate BIOMETRIC_SUCCESS")
                result = true
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                Logger.d("canAuthenticate BIOMETRIC_ERROR_NONE_ENROLLED")
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                Logger.d("canAuthenticate BIOMETRIC_ERROR_HW_UNAVAILABLE")
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                Logger.d("canAuthenticate BIOMETRIC_ERROR_NO_HARDWARE")
            }
            else -> {
                Logger.d("canAuthenticate etc fail")
            }
        }
        return result
    }

    fun openBiometric(
        fragmentActivity: FragmentActivity,
        authenticateCallback: AuthenticateCallback
    ) {
        // The main executor makes the prompt callbacks run on the UI thread.
        val executor = ContextCompat.getMainExecutor(fragmentActivity)
        val biometricPrompt =
            BiometricPrompt(fragmentActivity, executor,
                AuthenticateCallbackAdapter(
                    authenticateCallback
                )
            )

        // A negative button text is required here because device credentials are not allowed as a
        // fallback. A tap on that button arrives as onAuthenticationError and so becomes onFail.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(fragmentActivity.getString(R.string.biometric_title))
            .setSubtitle(fragmentActivity.getString(R.string.biometric_desc))
            .setNegativeButtonText(fragmentActivity.getString(R.string.biometric_cancel))
            .build()

        biometricPrompt.authenticate(promptInfo)
    }

    interface AuthenticateCallback {
        fun onSuccess()
        fun onFail()
    }
}
