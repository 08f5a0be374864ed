package handlers

import android.view.View

/** Consumes a long click, so a web view shows no default long-press menu. */
class LongClickListener : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean = true
}

typealias WebViewLongClickListener = LongClickListener
