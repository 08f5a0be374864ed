package view

import android.util.TypedValue
import android.view.ViewTreeObserver
import android.widget.TextView

/** Layout pass of the timer popup's text (kind 4): the text shrinks until it fits in maxLines. */
class LayoutListener(val kind: Int, val target: Any) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val text = target as TextView
        if (text.lineCount > text.maxLines && text.textSize > 1f) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.textSize - 1f)
        } else {
            text.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
