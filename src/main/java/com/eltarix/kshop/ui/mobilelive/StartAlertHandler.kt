/*
 * Tick handler for the 90-second start timer: shows a two-button alert whose actions go to
 * AlertActionHandler, which may reload the list.
 */
package com.eltarix.kshop.ui.mobilelive

import com.eltarix.kshop.R
import extensions.DialogUtils

internal class StartAlertHandler(
    private val activity: MobileLiveActivity
) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        DialogUtils.showAlert(
            activity,
            R.string.V0184,
            R.string.live_start_watch,
            R.string.V0121,
            AlertActionHandler(activity)
        )
    }
}
