package web

import android.webkit.ValueCallback

/**
 * Receives the result of a page script run from native code; kind 1 ignores it.
 */
class JsResultCallback(val kind: Int) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {}
}
