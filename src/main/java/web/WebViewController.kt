package web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.eltarix.kshop.ui.component.WebViewFragment
import controller.WebViewControllable

/** The line's web view: keeps whether its page loaded and the fragment that shows it. */
open class WebViewController(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    WebView(context, attrs, defStyleAttr), WebViewControllable {
    var webViewFragment: WebViewFragment? = null
    private var loadSuccess = false

    override fun isLoadSuccess() = loadSuccess

    override fun setLoadSuccess(success: Boolean) {
        loadSuccess = success
    }
}
