/*
 * Animation listener for the hide container's slide-in. When the instant downward move started in
 * requestBroadcastList ends or is cancelled, it animates the container back to translation 0 and
 * full opacity over 300 ms. The follow-up animation clears its listener, so it does not chain
 * again.
 */
package com.eltarix.kshop.ui.mobilelive

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener

class HideContainerAnimListener(
    private val activity: MobileLiveActivity
) : ViewPropertyAnimatorListener {
    override fun onAnimationStart(view: View) {}

    override fun onAnimationEnd(view: View) {
        ViewCompat.animate(activity.hideContainer)
            .setDuration(300)
            .translationY(0f)
            .alpha(1f)
            .setListener(null)
            .start()
    }

    override fun onAnimationCancel(view: View) {
        ViewCompat.animate(activity.hideContainer)
            .setDuration(300)
            .translationY(0f)
            .alpha(1f)
            .setListener(null)
            .start()
    }
}
