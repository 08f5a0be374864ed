/*
 * Turns BiometricPrompt results into one (success, AuthResult) call on the helper's authListener.
 * The listener is cleared after a terminal error or a success, so each prompt reports at most
 * once. Plain failed attempts are only logged, because the prompt stays open for another try.
 */
package app.hybrid

import androidx.biometric.BiometricPrompt
import com.eltarix.kshop.utils.AuthHelper
import logging.AppLogHolder

class AuthCallbackAdapter(private val helper: AuthHelper) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        AppLogHolder.bridge.logVerbose()
        // 7, 9: locked out; 11: nothing enrolled; 10, 13: cancelled by the user
        helper.authListener?.invoke(false, when (errorCode) {
            7, 9 -> AuthResult.ERROR_LOCK
            11 -> AuthResult.ERROR_NOT_ENROLLED
            10, 13 -> AuthResult.ERROR_USER_CANCEL
            else -> AuthResult.ERROR_OTHER
        })
        helper.authListener = null
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        AppLogHolder.bridge.logVerbose()
        helper.authListener?.invoke(true, AuthResult.SUCCESS)
        helper.authListener = null
    }

    override fun onAuthenticationFailed() {
        AppLogHolder.bridge.logVerbose()
    }
}
