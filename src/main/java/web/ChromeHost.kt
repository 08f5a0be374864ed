package web

// Host of BrowserChromeClient (window open/close, full-screen video).
interface ChromeHost {
    fun closeWindow()
}
