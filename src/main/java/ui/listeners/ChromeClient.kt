package ui.listeners

import android.webkit.WebChromeClient

/** The in-app browser's chrome client, with the platform's behaviour. */
class ChromeClient : WebChromeClient()
