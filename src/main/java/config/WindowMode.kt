package config

// How a page's window.open is shown.
enum class WindowMode {
    NewWebView,
}
