package com.eltarix.kshop.ui.home

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.appcompat.app.AppCompatActivity
import app.AppRestarter

/** The base of the earlier Kotlin line's screens. */
open class BaseActivity : AppCompatActivity() {
    /** Message 1 (a screen's login session has run out) starts the app again; dropped with the screen. */
    private val timeoutHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) AppRestarter.restartApp(this@BaseActivity)
        }
    }

    fun getTimeoutHandler(): Handler = timeoutHandler

    override fun onDestroy() {
        timeoutHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
