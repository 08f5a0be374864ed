package floating

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The floating window of the live player: whether it shows or was sent to the background, and the
 * activity it floats over. The mobile live screens open and fill it.
 */
class FloatingWindowManager {
    private var activity: WeakReference<Activity>? = null

    fun initContext(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun hide() {
        isShowing = false
    }

    fun initPlayer() = Unit

    fun finishPlayer() {
        isShowing = false
    }

    companion object {
        var isShowing = false
        var isBackground = false
        val instance = FloatingWindowManager()
    }
}
