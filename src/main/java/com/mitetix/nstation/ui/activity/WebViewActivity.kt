package com.mitetix.nstation.ui.activity

import P.F_2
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
import lib.app.AppContext
import ui.listeners.FileChooserChromeClient
import ui.listeners.NStationBridge
import ui.listeners.WebViewActivityClickListener

@SuppressLint("SetJavaScriptEnabled")
internal class WebViewActivity : AppContext() {

    lateinit var webView: WebView

    lateinit var timerView: ProgressBar

    var fileCallback: ValueCallback<*>? = null

    val resultLauncher = registerForActivityResult(
        k_2(9, this), H_2(2)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = window.decorView.findViewById<View>(android.R.id.content)
        F_2.l(rootView, W1_2(29))
        setContentView(view.R.layout.in_app_browser_activity)
        webView = findViewById(view.R.id.mainWebView)
        timerView = findViewById(view.R.id.timer_bar)

        val title = findViewById<TextView>(view.R.id.title)
        title.text = getIntent().getStringExtra("title")

        findViewById<View>(view.R.id.iv_back).setOnClickListener(
            WebViewActivityClickListener(
                this, 0
            )
        )
        findViewById<View>(view.R.id.web_close).setOnClickListener(
            WebViewActivityClickListener(
                this, 1
            )
        )

        val url = getIntent().getStringExtra("lurl")

        timerView.visibility = View.INVISIBLE

        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = FileChooserChromeClient(this)
        webView.addJavascriptInterface(NStationBridge(this), "nstation")

        webView.loadUrl(url!!)
    }
}
