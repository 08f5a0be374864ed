/*
 * Alert callback that, only on the second alert action, shows loading and reloads the broadcast
 * list, landing on its last entry.
 */
package com.eltarix.kshop.ui.mobilelive

import com.eltarix.kshop.model.AlertAction

internal class AlertActionHandler(
    private val activity: MobileLiveActivity
) : (AlertAction) -> Unit {
    override fun invoke(p1: AlertAction) {
        if (p1 is AlertAction.SecondAlertAction) {
            activity.loading.show(true)
            activity.requestBroadcastList(false, null)
        }
    }
}
