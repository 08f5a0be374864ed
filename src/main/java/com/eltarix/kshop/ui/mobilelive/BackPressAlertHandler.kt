/*
 * Alert callback that runs the activity's back handling, whichever alert action the user picked.
 */
package com.eltarix.kshop.ui.mobilelive

import com.eltarix.kshop.model.AlertAction

internal class BackPressAlertHandler(
    private val activity: MobileLiveActivity
) : (AlertAction) -> Unit {
    override fun invoke(p1: AlertAction) {
        activity.onBackPressed()
    }
}
