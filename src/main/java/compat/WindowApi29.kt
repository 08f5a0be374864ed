package compat

import android.view.Window
import androidx.annotation.RequiresApi

/** API 29: lets the system bars stay fully transparent over the content. */
object WindowApi29 {
    @RequiresApi(29)
    fun configure(window: Window) {
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
    }
}
