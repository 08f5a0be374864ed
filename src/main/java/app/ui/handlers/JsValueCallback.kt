package app.ui.handlers

import android.webkit.ValueCallback
import logging.AppLogHolder

/** The result of a script run in a web view; kind 3 (ChatPlus replies) only logs it. */
class JsValueCallback(private val kind: Int) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        AppLogHolder.logger.v(value)
    }
}
