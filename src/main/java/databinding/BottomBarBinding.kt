/*
 * Binds the bottom tab bar: five tab buttons, four tab titles, the live text and its animation.
 * inflate always inflates against the given parent so the root gets that parent's layout params,
 * and it attaches the root only on request.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.eltarix.kshop.R

/** The binding of bottom_bar: the five tab buttons, their titles, the live text and animation. */
class BottomBarBinding(
    val root: View,
    val homeButton: View,
    val myButton: View,
    val menuButton: View,
    val mlButton: View,
    val recentlyButton: View,
    val tvTabHome: TextView,
    val tvTabMy: TextView,
    val tvTabMenu: TextView,
    val tvTabRecent: TextView,
    val liveText: TextView,
    val mlLottie: LottieAnimationView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BottomBarBinding {
            // attachToRoot is false here even when attaching, so the returned view is the bar's
            // root, not the parent. Its layout params still come from parent; with a null parent
            // none are made.
            val root = inflater.inflate(R.layout.bottom_bar, parent, false)
            // If attachToParent is true but parent is null, the safe call adds nothing and the bar
            // comes back detached.
            if (attachToParent) parent?.addView(root)
            return BottomBarBinding(
                root,
                root.findViewById(R.id.homeButton),
                root.findViewById(R.id.myButton),
                root.findViewById(R.id.menuButton),
                root.findViewById(R.id.mlButton),
                root.findViewById(R.id.recentlyButton),
                root.findViewById(R.id.tvTabHome),
                root.findViewById(R.id.tvTabMy),
                root.findViewById(R.id.tvTabMenu),
                root.findViewById(R.id.tvTabRecent),
                root.findViewById(R.id.liveText),
                root.findViewById(R.id.mlLottie),
            )
        }
    }
}
