// Stand-in for the Sentry SDK, which no registry here serves: its start, which only marks it as running.
package io.sentry.android.core

import android.content.Context
import io.sentry.x1_2

object T_2 {
    fun b(context: Context, logger: C_2, configuration: Any) {
        x1_2.enabled = true
    }
}
