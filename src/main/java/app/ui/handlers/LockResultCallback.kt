/*
 * Runs once a login callback script has finished in the web view. If the lockout flag shared with
 * the lambda that built the script is set, it shows the biometric result's message in a dialog.
 * Modes 0 and 1 behave the same.
 */
package app.ui.handlers

import android.webkit.ValueCallback
import app.hybrid.BioAuthResult
import app.hybrid.DialogHelper
import app.platform.PlatformBridge
import kotlin.jvm.internal.Ref

class LockResultCallback(
    private val isLockedError: Ref.BooleanRef,
    private val activity: BaseWebViewActivity,
    private val result: BioAuthResult,
    private val mode: Int
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        when (mode) {
            0 -> {
                PlatformBridge.logVerbose()
                if (isLockedError.element) {
                    DialogHelper.showMessageDialog(activity, result.message)
                }
            }
            else -> {
                PlatformBridge.logVerbose()
                if (isLockedError.element) {
                    DialogHelper.showMessageDialog(activity, result.message)
                }
            }
        }
    }
}
