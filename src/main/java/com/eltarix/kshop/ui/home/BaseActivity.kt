package com.eltarix.kshop.ui.home

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity

/** The base of the earlier Kotlin line's screens. */
open class BaseActivity : AppCompatActivity() {
    /** Takes the screens' session timeout (message 1, 40 minutes on, when auto-login is off). */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    fun getTimeoutHandler(): Handler = timeoutHandler
}
