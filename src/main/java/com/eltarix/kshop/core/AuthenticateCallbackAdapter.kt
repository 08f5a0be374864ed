/*
 * Bridges BiometricPrompt's callback to the app's two-method AuthenticateCallback. Each outcome is
 * logged, then errors and rejected attempts both become onFail, while a success becomes onSuccess.
 */
package com.eltarix.kshop.core

import androidx.biometric.BiometricPrompt
import logging.Logger

class AuthenticateCallbackAdapter(private val callback: BiometricUtil.AuthenticateCallback) :
    BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        Logger.d("openBitmetric onAuthenticationError: $errorCode, $errString")
        callback.onFail()
    }

    /**
     * The prompt stays open after a rejected attempt, so onFail can fire several times before a
     * final error or success.
     */
    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        Logger.d("openBitmetric onAuthenticationFailed")
        callback.onFail()
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        Logger.d("openBitmetric onAuthenticationSucceeded")
        callback.onSuccess()
    }
}
