package com.eltarix.kshop.core

import analytics.AnalyticsHelper
import analytics.GaCategory
import analytics.GaEvent
import analytics.GaEventLabel
import android.app.Activity

object JsonUtils {
    /** The GA event for opening NStation from the app. */
    fun sendGaForNStation(activity: Activity) =
        AnalyticsHelper.sendGAEvent(GaEvent.GaEventParams(category = GaCategory.NSTATION, label = GaEventLabel.CLICK))
}
