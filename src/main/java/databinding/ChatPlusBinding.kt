/*
 * Binds chat_plus and checks its one child. bind fails fast when the web view is absent, and
 * inflate passes a parentless inflation through bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.eltarix.kshop.R
import com.eltarix.kshop.webview.MyWebView

/** The binding of layout chat_plus. */
class ChatPlusBinding(val root: FrameLayout, val webView: MyWebView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ChatPlusBinding = bind(inflater.inflate(R.layout.chat_plus, null, false))

        @JvmStatic
        fun bind(view: View): ChatPlusBinding {
            // The exception names the missing id by its full resource name, so a layout that lacks
            // it is easy to trace.
            val webView = view.findViewById<MyWebView>(R.id.web_view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.web_view))
            // The cast throws if the root is not a FrameLayout.
            return ChatPlusBinding(view as FrameLayout, webView)
        }
    }
}
