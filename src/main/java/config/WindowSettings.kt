package config

object WindowSettings {
    // A new window opens in WebViewActivity.
    var mode = WindowMode.NewWebView
}
