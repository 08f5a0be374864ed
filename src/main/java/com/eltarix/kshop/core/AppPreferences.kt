package com.eltarix.kshop.core

import android.content.Context
import android.content.SharedPreferences
import app.prefs.PrefsHelper
import cookie.CookieData

/**
 * The app's preferences ("kshop"), under the names the earlier Kotlin line reads them by. Values
 * the main line keeps too (login, auto login, tokens, push token) use the main line's keys.
 */
class AppPreferences {
    private val prefs: SharedPreferences get() = PrefsHelper.prefs()

    private fun string(key: String) = prefs.getString(key, null)
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    private fun flag(key: String, def: Boolean = false) = prefs.getBoolean(key, def)
    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    private fun time(key: String) = prefs.getLong(key, 0L)
    private fun put(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    var afStatus: String?
        get() = string("af_status")
        set(value) = put("af_status", value)
    var afMediaSource: String?
        get() = string("af_media_source")
        set(value) = put("af_media_source", value)
    var afCampaign: String?
        get() = string("af_campaign")
        set(value) = put("af_campaign", value)
    var afIsFirstLaunch: String?
        get() = string("af_is_first_launch")
        set(value) = put("af_is_first_launch", value)

    /** Forgets the AppsFlyer attribution values. */
    fun clearAf() = prefs.edit().remove("af_status").remove("af_media_source").remove("af_campaign")
        .remove("af_is_first_launch").apply()

    var isLogin: Boolean
        get() = flag("is_login")
        set(value) = put("is_login", value)
    var isAutoLoginEnable: Boolean
        get() = flag("is_auto_login")
        set(value) = put("is_auto_login", value)
    var cookieData: CookieData
        get() = CookieData().apply {
            nkat = string("pref_app_nkat") ?: ""
            nkrt = string("pref_app_nkrt") ?: ""
        }
        set(value) = prefs.edit().putString("pref_app_nkat", value.nkat).putString("pref_app_nkrt", value.nkrt).apply()
    var pushToken: String
        get() = string("pref_app_token") ?: ""
        set(value) = put("pref_app_token", value)
    var appInstanceId: String?
        get() = string("app_instance_id")
        set(value) = put("app_instance_id", value)
    var userName: String?
        get() = string("user_name")
        set(value) = put("user_name", value)
    var cstId: String
        get() = string("cst_id") ?: ""
        set(value) = put("cst_id", value)
    var isSignUpComplete: Boolean
        get() = flag("is_sign_up_complete")
        set(value) = put("is_sign_up_complete", value)

    var isPushEnable: Boolean
        get() = flag("is_push_enable")
        set(value) = put("is_push_enable", value)
    var isMktPushEnable: Boolean
        get() = flag("is_mkt_push_enable")
        set(value) = put("is_mkt_push_enable", value)
    var isUserLastMktPushEnable: Boolean
        get() = flag("is_user_last_mkt_push_enable")
        set(value) = put("is_user_last_mkt_push_enable", value)

    /** Whether the device lets the app post notifications, as last seen. */
    fun setPermissionNotifications(enabled: Boolean) = put("permission_notifications", enabled)

    var isPermissionBio: Boolean
        get() = flag("permission_bio")
        set(value) = put("permission_bio", value)
    var isCallPermissionIgnored: Boolean
        get() = flag("call_permission_ignored")
        set(value) = put("call_permission_ignored", value)
    var isCameraPermissionIgnored: Boolean
        get() = flag("camera_permission_ignored")
        set(value) = put("camera_permission_ignored", value)
    var isStoragePermissionIgnored: Boolean
        get() = flag("storage_permission_ignored")
        set(value) = put("storage_permission_ignored", value)

    /** How often the media permission was refused; the permission check counts each refusal. */
    fun getMediaImagePermissionIgnoredCnt(): Int = prefs.getInt("media_image_permission_ignored", 0)
    fun addMediaImagePermissionIgnored() =
        prefs.edit().putInt("media_image_permission_ignored", getMediaImagePermissionIgnoredCnt() + 1).apply()

    // The home screen's popups: closed this session, and when "not today" was chosen per kind
    var popupCloseClicked = false
    var emPopupCloseClicked = false
    var popupStoreDateN: Long
        get() = time("popup_store_date_n")
        set(value) = put("popup_store_date_n", value)
    var popupStoreDateE: Long
        get() = time("popup_store_date_e")
        set(value) = put("popup_store_date_e", value)
    var popupStoreDateInduce: Long
        get() = time("popup_store_date_induce")
        set(value) = put("popup_store_date_induce", value)

    /** Whether local push was set up on this device; until then the server picker sends the push agreement. */
    var isLocalPushFirstSet: Boolean
        get() = flag("is_local_push_first_set")
        set(value) = put("is_local_push_first_set", value)

    /** Whether the player was last closed by the user. */
    fun setVideoClose(closed: Boolean) = put("video_close", closed)

    // A dynamic link that needs a newer app: its link, kept until dynamicTime, and the version it found
    var dynamicUri: String?
        get() = string("dynamic_uri")
        set(value) = put("dynamic_uri", value)
    var dynamicTime: Long
        get() = time("dynamic_time")
        set(value) = put("dynamic_time", value)
    var dynamicPreVer: Int
        get() = prefs.getInt("dynamic_pre_ver", 0)
        set(value) = prefs.edit().putInt("dynamic_pre_ver", value).apply()

    /** Whether the install referrer is still to be read; an opened link settles it. */
    var isFirstReferrer: Boolean
        get() = flag("is_first_referrer", true)
        set(value) = put("is_first_referrer", value)

    /** The nickname the user chats by in the live broadcasts. */
    var chatNickName: String
        get() = string("chat_nick_name") ?: ""
        set(value) = put("chat_nick_name", value)

    /** The preferences are the app's file, opened on each use; nothing is kept before. */
    fun init(context: Context) = Unit

    // The oldest Java line: its intro's steps, the push choice, the popup's "not today", the login
    // session (member code, cookie session, expiry) and a login made elsewhere
    var isPermissionNoticeShown: Boolean
        get() = flag("permission_notice_shown")
        set(value) = put("permission_notice_shown", value)
    /** The intro's first run, for the steps of that run only: it is not stored. */
    var isFirstLaunch = false
    fun setPushEnabled(enabled: Boolean) {
        isPushEnable = enabled
    }
    var popupHiddenTime: Long
        get() = time("popup_hidden_time")
        set(value) = put("popup_hidden_time", value)
    var memberCode: String?
        get() = string("member_code")
        set(value) = put("member_code", value)
    var cookieSession: String?
        get() = string("cookie_session")
        set(value) = put("cookie_session", value)
    var expires: Long
        get() = time("session_expires")
        set(value) = put("session_expires", value)
    var isNeedRefresh: Boolean
        get() = flag("need_refresh")
        set(value) = put("need_refresh", value)
    var isGoHome: Boolean
        get() = flag("go_home")
        set(value) = put("go_home", value)

    companion object {
        @JvmField
        val instance = AppPreferences()

        @JvmStatic
        fun getInstance() = instance
    }
}
