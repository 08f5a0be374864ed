/*
 * Wraps the window's WindowInsetsControllerCompat, and its two properties read and write that
 * controller's light-appearance flags for the status and navigation bars.
 */
package app.ui.insets

import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat

/** The window's insets controller for bar appearance. */
class BarController(window: Window, root: View) {
    private val controller = WindowInsetsControllerCompat(window, root)
    /**
     * Passes the same controller to io.sentry.config.a_2.
     */
    val impl: Any = io.sentry.config.a_2(controller)

    /**
     * Setting true asks for dark bar icons that suit a light background.
     */
    var isAppearanceLightStatusBars: Boolean
        get() = controller.isAppearanceLightStatusBars
        set(value) { controller.isAppearanceLightStatusBars = value }

    var isAppearanceLightNavigationBars: Boolean
        get() = controller.isAppearanceLightNavigationBars
        set(value) { controller.isAppearanceLightNavigationBars = value }
}
