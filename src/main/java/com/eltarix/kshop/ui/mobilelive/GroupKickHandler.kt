/*
 * Alert callback for a group-system kick: any action calls removeLive on the activity.
 */
package com.eltarix.kshop.ui.mobilelive

import com.eltarix.kshop.model.AlertAction

internal class GroupKickHandler(
    private val activity: MobileLiveActivity
) : (AlertAction) -> Unit {
    override fun invoke(p1: AlertAction) {
        activity.removeLive()
    }
}
