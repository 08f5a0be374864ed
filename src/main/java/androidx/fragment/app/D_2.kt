package androidx.fragment.app

import androidx.activity.OnBackPressedCallback
import app.ui.handlers.BaseWebViewActivity
import com.mitetix.nstation.ui.activity.InAppBrowserActivity

/**
 * The back key by kind: 1 goes back in a web screen (BaseWebViewActivity.reloadPage), 3 in the
 * offerwall's in-app browser.
 */
class D_2(private val owner: Any, private val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when (kind) {
            1 -> (owner as BaseWebViewActivity).reloadPage()
            3 -> (owner as InAppBrowserActivity).handleBackPress()
        }
    }
}
