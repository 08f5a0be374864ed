/*
 * Alert callback for the generic failure notice on a live page: any action calls removeLive.
 */
package com.eltarix.kshop.ui.mobilelive

import com.eltarix.kshop.model.AlertAction

internal class RemoveLiveFallbackHandler(
    private val activity: MobileLiveActivity
) : (AlertAction) -> Unit {
    override fun invoke(p1: AlertAction) {
        activity.removeLive()
    }
}
