package popup

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.mobilelive.adapter.EmojiAdapter

/** The live chat's emoticons, in a popup at the bottom of [anchor]'s window; a pick goes to [listener]. */
class EmojiPopup(activity: Activity, private val anchor: View, listener: EmojiAdapter.EmojiSelectListener) {
    private val adapter = EmojiAdapter().apply { this.listener = listener }
    private val popup = PopupWindow(
        (activity.layoutInflater.inflate(R.layout.popup_emoji, null) as RecyclerView).apply {
            layoutManager = GridLayoutManager(activity, 3)
            adapter = this@EmojiPopup.adapter
        },
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
    )

    val isShowing: Boolean get() = popup.isShowing

    fun show() = popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)

    fun dismiss() = popup.dismiss()

    /** Lets go of the listener once the input closes. */
    fun clear() {
        adapter.listener = null
    }
}
