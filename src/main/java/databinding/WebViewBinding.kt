/*
 * Binds the web page view: a pull-to-refresh web view and a network error container with retry and
 * cancel buttons. inflate builds web_view against the parent and adds it only on request.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.component.webview.PullToRefreshNestedWebView

/** The binding of web_view: the pull-to-refresh page and the network error view with its buttons. */
class WebViewBinding(
    val root: ConstraintLayout,
    val pullToRefresh: PullToRefreshNestedWebView,
    val netErrorContainer: View,
    val netErrorRetry: Button,
    val netErrorCancel: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WebViewBinding {
            // The cast throws if the layout's root is not a ConstraintLayout. Layout params come
            // from parent, and none are made when it is null.
            val root = inflater.inflate(R.layout.web_view, parent, false) as ConstraintLayout
            if (attachToParent) parent?.addView(root)
            return WebViewBinding(
                root,
                root.findViewById(R.id.pullToRefresh),
                root.findViewById(R.id.netErrorContainer),
                root.findViewById(R.id.netErrorRetry),
                root.findViewById(R.id.netErrorCancel),
            )
        }
    }
}
