/*
 * Calls the fragment's sendToMessage on every tick and ignores the tick value.
 */
package com.eltarix.kshop.ui.component

class MessageTickHandler(private val fragment: WebViewFragment) : (Long) -> Unit {
    override fun invoke(tick: Long) {
        fragment.sendToMessage()
    }
}
