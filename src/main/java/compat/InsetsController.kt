/*
 * Wraps WindowInsetsControllerCompat for a window, built with the SoftKeyboardControl's view. The
 * three subclasses add nothing, so each behaves the same.
 */
package compat

import android.view.Window
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import insets.SoftKeyboardControl

/** The window's insets controller: I(types) shows bars, t() hides the system bars, G() lets a swipe show them. */
open class InsetsController(window: Window, control: SoftKeyboardControl) {
    private val controller = WindowInsetsControllerCompat(window, control.view)

    fun I(types: Int) = controller.show(types)

    fun t() = controller.hide(WindowInsetsCompat.Type.systemBars())

    fun G() {
        // With this behavior, an edge swipe shows hidden system bars for a while, and they hide
        // again by themselves.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

class InsetsControllerApi35(window: Window, control: SoftKeyboardControl) : InsetsController(window, control)

class InsetsControllerApi30(window: Window, control: SoftKeyboardControl) : InsetsController(window, control)

class InsetsControllerLegacy(window: Window, control: SoftKeyboardControl) : InsetsController(window, control)
