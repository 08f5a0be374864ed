/*
 * Maps the intro JSON, through Gson field names, into nested nullable classes for app version
 * data, splash media, a close popup, an urgent notice and an update alert. Success comes from the
 * base result-code check. The update alert feeds two derived values: the update type, and a
 * display gate that keeps a per-version count in shared preferences. Each gate call writes to
 * preferences, so each call counts as one display.
 */
package com.eltarix.kshop.api.response

import app.prefs.PrefsHelper
import com.google.gson.annotations.SerializedName

data class IntroResponse (
    @SerializedName("data") var data: Data?,
): BaseResponse() {

    data class Data (
        @SerializedName("appInfo") var appInfo: AppInfo?,
        @SerializedName("splash") var listSplashInfo: List<SplashInfo>?,
        @SerializedName("aosClosePopup") var closePopupInfo: ClosePopupInfo?,
        @SerializedName("notiAlert") var urgentInfo: UrgentInfo?,
        @SerializedName("alert") var updateInfo: UpdateInfo?,
    )

    data class AppInfo (
        @SerializedName("appVersion") var appVerVersion: String?,
        @SerializedName("latestAppVersion") var latestVersion: String?,
        @SerializedName("downloadUrl") var downloadUrl: String?,
        @SerializedName("tutorialUrl") var tutorialUrl: String?,
        @SerializedName("domainUrl") var domainUrl: String?,
    )

    data class SplashInfo (
        @SerializedName("imgUrl") var imageUrl: String?,
        @SerializedName("videoUrl") var videoUrl: String?,
    )

    data class ClosePopupInfo (
        @SerializedName("imgUrl") var image: String?,
        @SerializedName("linkUrl") var link: String?,
    )

    data class UrgentInfo (
        @SerializedName("notiUrl") var url: String?,
    )

    data class UpdateInfo (
        @SerializedName("type") var type: Int?,
        @SerializedName("title") var title: String?,
        @SerializedName("message") var message: String?,
        @SerializedName("linkUrl") var linkUrl: String?,
        @SerializedName("popExpoTms") var popExpoTms: Int?, // how many times the update alert is shown per version
        @SerializedName("imgUrl") var image: String?,
    )

    override val isSuccessful: Boolean
        get() = super.isSuccessful

    /**
     * A missing alert or type gives 0.
     */
    val updateType: Int
        get() = data?.updateInfo?.type ?: 0

    // Counts alert displays per latest version; the counter resets when the version changes
    fun doNeedShowAlert(): Boolean {
        val popExoTms: Int = data?.updateInfo?.popExpoTms ?: 0
        // A missing or non-positive limit puts no cap on displays.
        if (popExoTms < 1) return true

        val lastShownVer = data?.appInfo?.latestVersion.toString()
        // A latest version that differs from the stored one, including the empty default on first
        // use, starts a new count and shows the alert.
        if (lastShownVer != PrefsHelper.preferences().getString("pref_update_alert_ver", "") ?: "") {
            PrefsHelper.preferences().edit().putString("pref_update_alert_ver", lastShownVer).apply()
            PrefsHelper.preferences().edit().putInt("pref_update_alert_shown_cnt", 0).apply()
            return true
        } else {
            // With popExpoTms 3, the calls after a reset raise the count to 1, 2, then 3, so the
            // alert shows three times in total.
            val showCnt = PrefsHelper.preferences().getInt("pref_update_alert_shown_cnt", 0) + 1
            PrefsHelper.preferences().edit().putInt("pref_update_alert_shown_cnt", showCnt).apply()
            return PrefsHelper.preferences().getInt("pref_update_alert_shown_cnt", 0) < popExoTms
        }
    }
}
