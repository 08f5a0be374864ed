/*
 * Opens the page named by the "lurl" extra in a WebView with JavaScript enabled, under a title
 * taken from the "title" extra. Scripts on the page can reach NStationBridge under the name
 * "nstation", and FileChooserChromeClient handles the WebView's chrome events. The result launcher
 * is registered as a field initializer, which satisfies the Activity Result API rule that
 * registration happens before the activity starts.
 */
package com.mitetix.nstation.ui.activity

import androidx.core.view.ViewCompat
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.H_2
import io.sentry.W1_2
import io.sentry.util.k_2
import base.AppContext
import com.eltarix.kshop.R
import ui.listeners.FileChooserChromeClient
import ui.listeners.NStationBridge
import ui.listeners.WebViewActivityClickListener

@SuppressLint("SetJavaScriptEnabled")
class WebViewActivity : AppContext() {

    lateinit var webView: WebView

    lateinit var timerView: ProgressBar

    var fileCallback: ValueCallback<*>? = null

    val resultLauncher = registerForActivityResult(
        H_2(2), k_2(9, this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = window.decorView.findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(rootView, W1_2(29))
        setContentView(R.layout.in_app_browser_activity)
        webView = findViewById(R.id.mainWebView)
        timerView = findViewById(R.id.timer_bar)

        val title = findViewById<TextView>(R.id.title)
        title.text = getIntent().getStringExtra("title")

        findViewById<View>(R.id.iv_back).setOnClickListener(
            WebViewActivityClickListener(
                this, 0
            )
        )
        findViewById<View>(R.id.web_close).setOnClickListener(
            WebViewActivityClickListener(
                this, 1
            )
        )

        val url = getIntent().getStringExtra("lurl")

        // The countdown bar from the shared browser layout stays hidden on this screen.
        timerView.visibility = View.INVISIBLE

        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = FileChooserChromeClient(this)
        // Registered before loadUrl so the interface is already there when the first page loads.
        webView.addJavascriptInterface(NStationBridge(this), "nstation")

        // Throws if the intent carries no "lurl" extra.
        webView.loadUrl(url!!)
    }
}
