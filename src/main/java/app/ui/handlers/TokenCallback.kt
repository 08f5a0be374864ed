/*
 * Receives the value returned by a token callback script and only logs it. TokenResultLambda uses
 * mode 0 and TokenRetryLambda uses mode 1.
 */
package app.ui.handlers

import android.webkit.ValueCallback
import app.platform.PlatformBridge

class TokenCallback(
    private val mode: Int,
    private val accessToken: String,
    private val refreshToken: String
) : ValueCallback<String> {
    override fun onReceiveValue(result: String?) {
        when (mode) {
            0 -> {
                PlatformBridge.logVerbose()
            }
            else -> {
                PlatformBridge.logVerbose()
            }
        }
    }
}
