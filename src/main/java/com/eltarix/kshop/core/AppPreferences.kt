package com.eltarix.kshop.core

import app.prefs.PrefsHelper

/** AppsFlyer's attribution values, kept in the app's preferences. */
class AppPreferences {
    var afStatus: String?
        get() = PrefsHelper.prefs().getString("af_status", null)
        set(value) = PrefsHelper.prefs().edit().putString("af_status", value).apply()
    var afMediaSource: String?
        get() = PrefsHelper.prefs().getString("af_media_source", null)
        set(value) = PrefsHelper.prefs().edit().putString("af_media_source", value).apply()
    var afCampaign: String?
        get() = PrefsHelper.prefs().getString("af_campaign", null)
        set(value) = PrefsHelper.prefs().edit().putString("af_campaign", value).apply()
    var afIsFirstLaunch: String?
        get() = PrefsHelper.prefs().getString("af_is_first_launch", null)
        set(value) = PrefsHelper.prefs().edit().putString("af_is_first_launch", value).apply()

    companion object {
        val instance = AppPreferences()
    }
}
