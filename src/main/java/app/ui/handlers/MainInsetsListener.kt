/*
 * Applies system bar insets to MainActivity's root view and keeps the activity's
 * systemBarController in step with them. Each pass records the status and navigation bar heights
 * and resizes the two overlay drawables to cover those bars. It then picks a styling mode:
 * edge-to-edge with transparent bars while the splash is not yet dismissed and transparent bars
 * were requested, or padded content otherwise.
 */
package app.ui.handlers

import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.eltarix.kshop.MainActivity
import compat.WindowApi29

class MainInsetsListener(
    private val activity: MainActivity,
    private val useTransparentBars: Boolean
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat = with(activity) {
        val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        // Only the top status inset and the bottom navigation inset are recorded; side navigation
        // insets are not.
        systemBarController.statusBarHeight = statusBars.top
        systemBarController.navigationBarHeight = navigationBars.bottom
        val width = view.width
        val height = view.height
        systemBarController.statusBarOverlay.setBounds(Rect(0, 0, width, systemBarController.statusBarHeight))
        // Example: for a 1080x2400 view with a 63 px navigation bar, the overlay covers Rect(0,
        // 2337, 1080, 2400).
        systemBarController.navBarOverlay.setBounds(
            Rect(0, height - systemBarController.navigationBarHeight, width, height)
        )
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // A null dismiss value counts as not dismissed, so transparent mode also applies before
        // the event is first set.
        if (getViewModel3().onDismissSplashEvent.value != true && useTransparentBars) {
            view.setPadding(0, 0, 0, 0)
            systemBarController.statusBarOverlay.color = Color.TRANSPARENT
            systemBarController.navBarOverlay.color = Color.TRANSPARENT
            // Clearing the light-appearance flags makes the system draw light bar icons.
            systemBarController.insetsController.isAppearanceLightStatusBars = false
            systemBarController.insetsController.isAppearanceLightNavigationBars = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && systemBarController.enabled) {
                WindowApi29.configure(systemBarController.window)
            }
        } else {
            // Padding by the system bar insets keeps content out from under the bars.
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            if (splashEnabled) {
                systemBarController.apply()
            } else {
                systemBarController.statusBarOverlay.color = Color.BLACK
                systemBarController.navBarOverlay.color = Color.TRANSPARENT
                systemBarController.insetsController.isAppearanceLightStatusBars = false
                systemBarController.insetsController.isAppearanceLightNavigationBars = false
                // The saved contrast setting is restored only if one was captured; the property
                // exists from API 29.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && systemBarController.navContrastEnforced != null) {
                    systemBarController.window.isNavigationBarContrastEnforced = systemBarController.navContrastEnforced!!
                }
            }
        }
        // Insets are returned unconsumed, so child views still receive them.
        insets
    }
}
