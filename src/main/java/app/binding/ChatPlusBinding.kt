package app.binding

import android.view.View
import app.offerwall.OfferwallFragment

/** Runs once the privacy popup is agreed to: kind 17 builds the offer list in [view]. */
class ChatPlusBinding(val kind: Int, val target: Any, val view: Any) : () -> Unit {
    override fun invoke() {
        (target as OfferwallFragment).setupViews(view as View)
    }
}
