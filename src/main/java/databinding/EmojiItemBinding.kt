/*
 * Binds one emoticon cell. inflate gives the root the parent's layout params and adds it only on
 * request. bind wraps a view that was inflated elsewhere.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.eltarix.kshop.R

/** The binding of emoji_item: one emoticon's image. */
class EmojiItemBinding(val root: View, val ivEmoji: ImageView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): EmojiItemBinding {
            val root = inflater.inflate(R.layout.emoji_item, parent, false)
            if (attachToParent) parent?.addView(root)
            // inflate and bind share one lookup, so both give the same binding for the same view.
            return bind(root)
        }

        fun bind(view: View) = EmojiItemBinding(view, view.findViewById(R.id.iv_emoji))
    }
}
