/*
 * z_2.d tells night mode from a Resources configuration, and A_2 pairs a bar's light and dark
 * scrim with such a check. o_2.a makes the window draw behind the bars, colours each bar for its
 * mode and sets the icon appearance. n_2 adds the contrast settings on API 29 and up.
 */
package androidx.activity

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Edge-to-edge system bars: the dark-mode check, the bar styles and how a window takes them. */
object z_2 {
    /**
     * The mask is needed because uiMode also packs the UI type bits, so only the night bits are
     * compared.
     */
    val d: (Resources) -> Boolean = {
        (it.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }
}

object l_2 {
    val a = Color.argb(0xe6, 0xff, 0xff, 0xff)
    val b = Color.argb(0x80, 0x1b, 0x1b, 0x1b)
}

/** A bar's scrim in light and dark mode. */
class A_2(val lightScrim: Int, val darkScrim: Int, val detectDarkMode: (Resources) -> Boolean)

open class o_2 {
    open fun a(statusBarStyle: A_2, navigationBarStyle: A_2, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean) {
        // Passing false lets the content draw under the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = if (statusBarIsDark) statusBarStyle.darkScrim else statusBarStyle.lightScrim
        window.navigationBarColor = if (navigationBarIsDark) navigationBarStyle.darkScrim else navigationBarStyle.lightScrim
        WindowInsetsControllerCompat(window, view).run {
            // A light appearance (dark icons) goes on a bar that is not dark, so each flag is the
            // inverse of its isDark value.
            isAppearanceLightStatusBars = !statusBarIsDark
            isAppearanceLightNavigationBars = !navigationBarIsDark
        }
    }
}

/** Before API 29. */
class m_2 : o_2()

/** API 29 on: no contrast scrim over the status bar. */
class n_2 : o_2() {
    override fun a(statusBarStyle: A_2, navigationBarStyle: A_2, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean) {
        super.a(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark)
        // The version check is needed because these setters exist only from API 29. The status bar
        // gets no contrast scrim, while the navigation bar keeps it enforced.
        if (Build.VERSION.SDK_INT >= 29) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = true
        }
    }
}
