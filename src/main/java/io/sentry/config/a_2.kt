package io.sentry.config

import androidx.core.view.WindowInsetsControllerCompat

/** The bar controller's platform part; w() sets the bars' default swipe behaviour. */
class a_2(private val controller: WindowInsetsControllerCompat) {
    fun w() {
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE
    }
}
