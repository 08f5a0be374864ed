package ui.listeners

import com.mitetix.nstation.ui.activity.WebViewActivity

/** The "nstation" JavaScript interface of the reward-inquiry page. */
class NStationBridge(val activity: WebViewActivity)
