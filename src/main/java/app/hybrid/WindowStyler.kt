/*
 * Colours the system bar areas by drawing two ColorDrawables in the root view's overlay: a strip
 * of statusBarHeight at the top and one of navigationBarHeight at the bottom. The overlays and a
 * layout listener are set up during construction. Because bounds are only recomputed when root
 * lays out, changes to the heights show at the next layout. apply() makes the top strip white and
 * the bottom one transparent, sets BarController's light-appearance flags for both bars, and on
 * API 29 and above writes back the contrast flag read at construction.
 */
package app.hybrid

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.ViewGroup
import android.view.Window
import app.ui.handlers.BaseAppActivity
import app.ui.insets.BarController

// Paints colour overlays behind the system bars and sets the bar appearance.
class WindowStyler(activity: BaseAppActivity, root: ViewGroup) {

    val window: Window = activity.window
    val insetsController = BarController(window, root)

    init {
        (insetsController.impl as io.sentry.config.a_2).w()
    }

    /**
     * Both heights start at 0, so the strips have no height until they are set and root lays out
     * again.
     */
    var statusBarHeight = 0
    var navigationBarHeight = 0
    var originalStatusColor = 0
    var originalNavColor = 0
    val enabled = true

    // Saved contrast-enforcement state, restored in apply().
    val navContrastEnforced: Boolean? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This property exists only from API 29, hence the version check and the null below
            // it.
            window.isNavigationBarContrastEnforced
        } else {
            null
        }

    /**
     * The overlay draws on top of root's content. Starting transparent keeps it invisible until
     * apply() runs.
     */
    val statusBarOverlay = ColorDrawable(Color.TRANSPARENT).also {
        root.overlay.add(it)
    }
    val navBarOverlay = ColorDrawable(Color.TRANSPARENT).also {
        root.overlay.add(it)
    }

    init {
        // Re-lay out the overlay drawables whenever our content size changes.
        root.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            statusBarOverlay.setBounds(0, 0, root.width, statusBarHeight)
            // Example: with a root height of 2000 and navigationBarHeight 120, the bottom strip
            // spans y 1880 to 2000.
            navBarOverlay.setBounds(0, root.height - navigationBarHeight, root.width, root.height)
        }
    }

    fun apply() {
        statusBarOverlay.color = Color.WHITE
        navBarOverlay.color = Color.TRANSPARENT

        val controller = insetsController
        controller.isAppearanceLightStatusBars = true
        controller.isAppearanceLightNavigationBars = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Restores the value captured at construction.
            navContrastEnforced?.let { window.setNavigationBarContrastEnforced(it) }
        }
    }

    companion object {
        /**
         * Static entry point that delegates to the instance method.
         */
        fun apply(styler: WindowStyler) = styler.apply()
    }
}
