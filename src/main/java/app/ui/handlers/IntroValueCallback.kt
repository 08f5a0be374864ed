/*
 * On any reported value, even false or null, asks the view model to request intro data.
 */
package app.ui.handlers

import android.webkit.ValueCallback
import app.platform.PlatformBridge
import com.eltarix.kshop.IntroActivity

class IntroValueCallback(private val activity: IntroActivity) : ValueCallback<Boolean> {

    override fun onReceiveValue(value: Boolean?) {
        PlatformBridge.logVerbose()
        activity.viewModel.requestIntro()
    }
}
