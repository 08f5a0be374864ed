package io.sentry

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.useinsider.insider.InsiderLoginCallback
import logging.AppLogHolder

/**
 * By kind: 15 the Insider login's answer (logged), 16 Sentry's options (the defaults), 27 to 29
 * the offerwall screens' window insets listener, which pads by the system bars.
 */
class W1_2(val kind: Int) : OnApplyWindowInsetsListener, InsiderLoginCallback {
    override fun onLogin(userId: String?) {
        AppLogHolder.logVerbose("insider login", userId)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return WindowInsetsCompat.CONSUMED
    }
}
