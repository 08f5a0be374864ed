/*
 * Receives JSON messages that page scripts post through the WebView bridge and turns them into
 * native actions on the hosting activity. postMessage parses the envelope, lowercases its group
 * and function, and serializes args back to JSON. A when on group then picks a branch, which
 * parses args into the matching WebInterfaceData type and acts on the function or on a type field.
 * Most branches cast the host to BaseWebViewActivity or BaseAppActivity and post their UI work
 * through runOnUiThread, because bridge calls arrive off the main thread. Replies go back to the
 * page through callback names carried in the message, and login tokens and SDK settings are
 * written to SharedPreferences.
 */
package app.webview

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import app.platform.PlatformBridge
import app.hybrid.AppUtils
import app.hybrid.HexFormatter
import app.campaign.AppFlags
import app.ui.handlers.AuthActionRunnable
import app.ui.handlers.BaseAppActivity
import app.ui.handlers.BaseWebViewActivity
import app.ui.handlers.DeferredActionRunnable
import app.ui.handlers.PushAgreeLambda
import app.ui.handlers.PushAgreeResultLambda
import app.ui.handlers.WebActionRunnable
import callbacks.ShareCallbackRunnable
import com.appsflyer.AppsFlyerLib
import com.eltarix.kshop.App
import com.google.gson.Gson
import com.kakao.sdk.template.model.Button
import com.kakao.sdk.template.model.Content
import com.kakao.sdk.template.model.FeedTemplate
import com.kakao.sdk.template.model.Link
import com.eltarix.kshop.MainActivity
import com.eltarix.kshop.PushListActivity
import com.eltarix.kshop.SettingActivity
import com.eltarix.kshop.data.UserInfo
import com.eltarix.kshop.data.WebInterfaceData
import com.mitetix.nstation.ui.activity.NStationActivity
import config.AppConfig
import io.sentry.W1_2
import io.sentry.android.core.C_2
import io.sentry.android.core.T_2
import io.sentry.android.core.internal.util.k_2
import io.sentry.x1_2
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kakaolistener.KakaoCallbackListener
import kakaoshare.KakaoLinkService
import kakaoshare.KakaoSendCallback
import notification.NotificationHelper
import nstation.PrefStore
import app.prefs.PrefsHelper
import runnables.ImageShowRunnable

/**
 * host may be null. Branches that need an activity return early when it is null, so a message that
 * arrives without a host is dropped after parsing.
 */
class WebInterface(val host: WebHost?) {
    /**
     * Page JavaScript calls this entry point on the WebView's bridge thread, not the main thread.
     * A message such as {"group":"Share","function":"SMS","args":{...}} becomes group "share" and
     * function "sms". Unknown groups or functions fall through the when blocks and do nothing.
     */
    @JavascriptInterface
    @Throws(IOException::class)
    fun postMessage(data: String) {
        PlatformBridge.logVerbose()
        val wInter =
            AppUtils.fromJson<WebInterfaceData?>(WebInterfaceData::class.java, data)
        // A body that does not parse into WebInterfaceData ends the call with no effect.
        if (wInter == null) {
            return
        }
        // Lowercasing lets the page send any case. A missing group or function becomes an empty
        // string, which matches no branch.
        val group = (if (wInter.group != null) wInter.group!!.lowercase()
                else "")
        val function = (if (wInter.function != null) wInter.function!!.lowercase() else "")
        val gson = Gson()
        // args is turned back into JSON text so that each branch can parse it into its own
        // argument class. When args is null, an empty string is serialized instead.
        val argsJson = gson.toJson(if (wInter.args != null) wInter.args else "")
        // Copying host into a local val lets the "as" casts below smart-cast it for the rest of
        // each branch. A host of another type makes the cast throw ClassCastException out of
        // postMessage.
        val activity = host
        when (group) {
            "open" -> {
                val link = AppUtils.fromJson<WebInterfaceData.Link?>(WebInterfaceData.Link::class.java, argsJson)
                if (link == null || activity == null) return
                // The lowercased function overwrites any type sent in args, so the comparisons
                // below match on the function name.
                link.type = function
                activity as BaseWebViewActivity

                val linkType = link.type
                if ("browser" == linkType) {
                    // An empty link ends the branch, so the blank fallback below is reached only
                    // for whitespace-only links.
                    if (!link.link.isNotEmpty()) return
                    try {
                        var urlToOpen = link.link
                        if (urlToOpen.isNullOrBlank()) {
                            urlToOpen = AppConfig.baseUrl // Fallback URL
                        } else {
                            // Relative paths are joined to AppConfig.baseUrl: both "/event/1" and
                            // "event/1" become baseUrl + "/event/1". An http or https URL passes
                            // through unchanged.
                            if (!URLUtil.isNetworkUrl(urlToOpen)) { // 로컬경로인 경우
                                if (urlToOpen.startsWith("/")) {
                                    urlToOpen = AppConfig.baseUrl + urlToOpen
                                } else {
                                    urlToOpen = AppConfig.baseUrl + "/" + urlToOpen
                                }
                            }
                        }

                        // Hands the URL to an external app through ACTION_VIEW. Failures such as
                        // no matching activity are caught and dropped.
                        activity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlToOpen)))
                    } catch (e: Exception) {
                        // Ignored when no app can handle the URI
                    }
                } else if ("newwindow" == linkType) {
                    // newwindow opens the link through the activity's openLink2 instead of through
                    // an external app.
                    activity.openLink2(link.link)
                }
            }
            "login" -> {
                // Login arguments are parsed before the function is checked, so an unparseable
                // body ends every login function, logout included.
                val login = AppUtils.fromJson<WebInterfaceData.Login?>(WebInterfaceData.Login::class.java, argsJson)
                if (login == null) return
                when (function) {
                    "bio" -> {
                        if (activity == null) return
                        activity as BaseWebViewActivity

                        val loginType = login.type
                        // Here the choice depends on the type field from args, not on the
                        // lowercased function, so its case must match exactly, as in "bioSetting".
                        if ("bioSetting" == loginType) { // 생체인증 설정값 저장
                            var nkbt = login.nkbt
                            // A missing token is stored as an empty string, which replaces any
                            // earlier value under pref_app_nkbt in the "kshop" preferences.
                            if (nkbt == null) nkbt = ""
                            val prefs = App.instance
                                .getSharedPreferences("kshop", Context.MODE_PRIVATE)
                            val editor = prefs.edit()
                            editor.putString("pref_app_nkbt", nkbt)
                            editor.apply()
                        } else if ("bioLogin" == loginType) { // 생체인증 로그인
                            val prefs = App.instance
                                .getSharedPreferences("kshop", Context.MODE_PRIVATE)

                            val useBioAuth =
                                prefs.getBoolean("use_bio_auth", false)

                            // The biometric login runnable, with code 2, is posted only when
                            // use_bio_auth is true in the "kshop" preferences. Otherwise the
                            // request is ignored and the page gets no reply.
                            if (useBioAuth) {
                                activity.runOnUiThread(
                                    AuthActionRunnable(
                                        activity,
                                        login,
                                        2
                                    )
                                )
                            }
                        } else if ("checkBioLogin" == loginType) { // 생체인증 로그인여부 체크
                            // The check request (code 0) and the show request (code 1) are posted
                            // whatever use_bio_auth holds.
                            activity.runOnUiThread(
                                AuthActionRunnable(
                                    activity,
                                    login,
                                    0
                                )
                            )
                        } else if ("showBioLogin" == loginType) { // 생체인증 로그인 표시
                            activity.runOnUiThread(
                                AuthActionRunnable(
                                    activity,
                                    login,
                                    1
                                )
                            )
                        }
                    }

                    "ended" -> {
                        if (activity == null) return
                        activity as BaseAppActivity
                        val isAutoLogin = login.isAutoLogin
                        val nkat = login.nkat
                        val nkrt = login.nkrt
                        PlatformBridge.logVerbose()

                        // Each key gets its own editor and apply() call. apply() updates the
                        // in-memory preferences at once and writes to disk later, and the token
                        // read-back through PrefsHelper.getPreferences() below depends on this.
                        val loginEditor = PrefsHelper.getPreferences().edit()
                        loginEditor.putBoolean("is_login", true)
                        loginEditor.apply()
                        val autoLoginEditor = PrefsHelper.getPreferences().edit()
                        autoLoginEditor.putBoolean("is_auto_login", login.isAutoLoginEnabled())
                        autoLoginEditor.apply()

                        val nkatEditor = PrefsHelper.getPreferences().edit()
                        // A null access or refresh token is stored as an empty string, so a login
                        // without tokens clears the previous ones.
                        if (nkat == null) {
                            nkatEditor.putString("pref_app_nkat", "")
                        } else {
                            nkatEditor.putString("pref_app_nkat", nkat)
                        }
                        nkatEditor.apply()
                        val nkrtEditor = PrefsHelper.getPreferences().edit()
                        if (nkrt == null) {
                            nkrtEditor.putString("pref_app_nkrt", "")
                        } else {
                            nkrtEditor.putString("pref_app_nkrt", nkrt)
                        }
                        nkrtEditor.apply()
                        // Unlike the two tokens above, a null nkbt leaves the stored value
                        // untouched.
                        if (login.nkbt != null) {
                            val nkbt = login.nkbt
                            val nkbtEditor = PrefsHelper.getPreferences().edit()
                            nkbtEditor.putString("pref_app_nkbt", nkbt)
                            nkbtEditor.apply()
                        }

                        // This stays empty unless every step below succeeds. The empty value is
                        // still passed to AppsFlyer and to the push agreement request.
                        var p = "" // SHA-512 hashed customer ID

                        // Parse the NKAT JWT token to extract the cstId
                        val tokenValue = PrefsHelper.getPreferences().getString("pref_app_nkat", "")
                        val userInfo: UserInfo? = try {
                            // A token "aaa.bbb.ccc" splits into three parts, and parts[1], "bbb",
                            // is the payload. An empty or dotless token gives a single part and
                            // yields null.
                            val parts = (tokenValue ?: "").split(".")
                            // User Info from Token payload
                            if (parts.size > 1) {
                                var userInfoString = ""
                                try {
                                    // The payload is decoded as URL-safe Base64 into UTF-8 text.
                                    // If decoding fails, the text stays empty and is still passed
                                    // to the JSON parser.
                                    userInfoString = String(
                                        Base64.decode(parts[1], Base64.URL_SAFE),
                                        StandardCharsets.UTF_8
                                    )
                                } catch (e: Exception) {
                                    // An undecodable payload is parsed as empty
                                }
                                // Only the cstId field of the parsed UserInfo is used below.
                                AppUtils.fromJson<UserInfo?>(
                                        UserInfo::class.java,
                                        userInfoString
                                    )
                            } else {
                                null
                            }
                        } catch (e: Exception) {
                            // Handle any exception during token parsing
                            null
                        }

                        if (userInfo != null) {
                            val cstId = userInfo.cstId
                            if (cstId != null) {
                                // Hash the cstId using SHA-512 for AppsFlyer user ID
                                try {
                                    // SHA-512 produces a 64-byte digest of the UTF-8 bytes of
                                    // cstId.
                                    val digest = MessageDigest.getInstance("SHA-512")
                                    val hashBytes: ByteArray = digest.digest(
                                        cstId.toByteArray(StandardCharsets.UTF_8)
                                    )
                                    // Each digest byte is formatted by HexFormatter, and the
                                    // results are joined with no separator.
                                    p = hashBytes.joinToString(separator = "", transform = HexFormatter)
                                } catch (e: NoSuchAlgorithmException) {
                                    // If the algorithm is unavailable, the stack trace is printed
                                    // and the id stays empty.
                                    e.printStackTrace()
                                    p = ""
                                }
                            }
                        }

                        // Set the user ID for AppsFlyer tracking
                        val appsFlyerLib = AppsFlyerLib.getInstance()
                        // This is called after every completed "ended" message, even when p is
                        // empty. The same value then goes to requestPushAgreeInfo through
                        // PushAgreeResultLambda.
                        appsFlyerLib.setCustomerUserId(p)

                        // Send the push notification agreement information along with the user ID
                        activity.requestPushAgreeInfo(PushAgreeResultLambda(p))
                    }

                    "logout" -> {
                        if (activity == null) return
                        PlatformBridge.logVerbose()
                        // Logout is a static call on BaseAppActivity. The host is only checked for
                        // null and is not otherwise used.
                        BaseAppActivity.logout2(true)
                    }
                }
            }

            "navigate" -> {
                // Only the "home" function acts, by loading the link through the host's openLink.
                val link = AppUtils.fromJson<WebInterfaceData.Link?>(WebInterfaceData.Link::class.java, argsJson)
                if (link == null || activity == null) return
                link.type = function
                activity as BaseAppActivity

                if ("home" == link.type) {
                    activity.openLink(link!!.link)
                }
            }

            "share" -> {
                // The kakao share uses the title, imgUrl, message and link fields, while sms and
                // copy use only link.
                val link = AppUtils.fromJson<WebInterfaceData.Link?>(WebInterfaceData.Link::class.java, argsJson)
                if (link == null || activity == null) return

                link.type = function
                activity as BaseWebViewActivity

                // Dispatch is on the lowercased function, because link.type was overwritten with
                // it above.
                when (link.type) {
                    "kakao" -> {
                        // contactsPermission.value must be non-null here, or the !! throws. Its
                        // context is used for both the intent check and the send callback.
                        val callbackParams = activity.contactsPermission.value!!
                        val authorName = link.title
                        val imageUrl = link.imgUrl

                        val authorDescription = link.message
                        val webLink = link.link
                        var encodedShareLink = ""
                        try {
                            encodedShareLink =
                                URLEncoder.encode(link.link, StandardCharsets.UTF_8.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // The feed card takes its title, image URL and description from args and
                        // uses the raw link as both its web and mobile-web URL.
                        val content = Content(
                            authorName,
                            imageUrl,
                            Link(webLink, webLink),
                            authorDescription,
                            null,
                            null
                        )

                        val params = mapOf("link" to encodedShareLink)
                        val iosParams = mapOf("link" to encodedShareLink)
                        // This local Link shadows the parsed link for the rest of the branch. It
                        // carries the encoded link as execution parameters for Android and iOS on
                        // the single button.
                        val link = Link(androidExecutionParams = params, iosExecutionParams = iosParams)
                        val buttons = listOf(Button("예시몰에서 확인", link))

                        val feedTemplate = FeedTemplate(content, null, null, buttons, null)

                        val kakaoService = KakaoLinkService.instance.value
                        val context = callbackParams.context
                        val intentClient = kakaoService.intentClient
                        // 카카오톡 공유 가능 여부 확인 (kakaolink://send 를 처리할 앱이 있는지)
                        val talkUri = Uri.Builder().scheme("kakaolink").authority("send").build()
                        val talkIntent = Intent(Intent.ACTION_VIEW, talkUri)
                        if (intentClient.resolveClient.resolveIntent(context, talkIntent) != null) {
                            // 피드 메시지 보내기
                            val sender = KakaoLinkService.instance.value
                            val callback = KakaoCallbackListener(3, callbackParams)
                            sender.api.sendDefault(feedTemplate)
                                .enqueue(KakaoSendCallback(callback, sender, context, null))
                        } else {
                            // When no app can handle the intent, only a warning is logged and the
                            // page gets no reply.
                            PlatformBridge.logWarning()
                        }
                    }

                    "sms" -> {
                        try {
                            // "smsto:" without a number opens a compose screen with no recipient,
                            // and the link goes into the message body through the sms_body extra.
                            // A missing SMS app is caught and ignored.
                            val uri = Uri.parse("smsto:")
                            val sendIntent =
                                Intent(Intent.ACTION_SENDTO, uri)
                            sendIntent.putExtra("sms_body", link.link)
                            activity.startActivity(sendIntent)
                        } catch (e: Exception) {
                            // Ignored when no app can handle the SMS intent
                        }
                    }

                    "copy" -> {
                        val clipboard =
                            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                        val clip = ClipData.newPlainText("label", link.link)
                        // The clipboard service is assumed to be present; the !! throws if it is
                        // null.
                        clipboard!!.setPrimaryClip(clip)
                        // From API 33 the system shows its own notice after a copy, so
                        // WebActionRunnable with code 1 is posted only on older versions.
                        if (Build.VERSION.SDK_INT < 33) {
                            activity.runOnUiThread(WebActionRunnable(activity, 1))
                        }
                    }
                }
            }

            "snslogin" -> {
                val login = AppUtils.fromJson<WebInterfaceData.Login?>(WebInterfaceData.Login::class.java, argsJson)
                if (login == null || activity == null) return

                // As with links, the function name replaces any type from args. "kakao" posts
                // AuthActionRunnable with code 3 and "naver" with code 4; other values do nothing.
                login.type = function
                activity as BaseWebViewActivity

                val login3 = login.type
                if ("kakao" == login3) { // 카카오 로그인
                    activity.runOnUiThread(AuthActionRunnable(activity, login, 3))
                } else if ("naver" == login3) { // 네이버 로그인
                    activity.runOnUiThread(AuthActionRunnable(activity, login, 4))
                }
            }

            "native" -> {
                val nStation = AppUtils.fromJson<WebInterfaceData.Native?>(WebInterfaceData.Native::class.java, argsJson)
                if (nStation == null) return

                nStation.type = function
                if (activity == null) return
                activity as BaseWebViewActivity

                // The callback name is saved on the activity before the type is checked, so every
                // native message replaces it, even one with an unknown type. An absent callback
                // stores an empty string.
                activity.jsCallbackName = nStation.callback ?: ""

                val type = nStation.type
                if ("offerwall" == type) {
                    // NStation 오퍼월 띄우기
                    val encCstId = nStation.encCstId
                    // An offerwall request with an empty encCstId does nothing.
                    if (encCstId.isNotEmpty()) {
                        if (!TextUtils.isEmpty(encCstId)) {
                            val prefs =
                                activity.getSharedPreferences("NStationSDK", Context.MODE_PRIVATE)
                            // The editor is kept in PrefStore.disSetEditor and reused below for
                            // the display settings, so those writes also go to the "NStationSDK"
                            // preferences file.
                            PrefStore.disSetEditor = prefs.edit()

                            // Putting null for a String key removes that key, so any earlier
                            // PREFER_CB_PARAM is cleared before the new settings are written.
                            PrefStore.disSetEditor.putString("PREFER_CB_PARAM", null).apply()

                            // The numeric keys and the user id are written in one batch, which the
                            // apply() below commits.
                            PrefStore.disSetEditor.putInt("PREFER_MKEY", 1013)
                            PrefStore.disSetEditor.putInt("PREFER_MCKEY_OFFERWALL", 10043)
                            PrefStore.disSetEditor.putInt("PREFER_MCKEY_CAROUSEL", -1)
                            PrefStore.disSetEditor.putString("PREFER_USER_ID", encCstId)
                            PrefStore.disSetEditor.putInt("PREFER_APP_ICON", 0)
                            PrefStore.disSetEditor.apply()
                            run {
                                // AppFlags.initialized is a process-wide flag, so this setup runs
                                // at most once per process even when the offerwall is opened
                                // repeatedly. It is also skipped whenever x1_2.f() returns true.
                                if (!x1_2.f() && !AppFlags.initialized) {
                                    T_2.b(
                                        activity,
                                        C_2(1),
                                        W1_2(16)
                                    )
                                    AppFlags.initialized = true
                                }

                                val cur =
                                    Thread.getDefaultUncaughtExceptionHandler()
                                // The current default handler is passed to the new handler's
                                // constructor. The type check keeps repeated calls from installing
                                // the new handler again on top of itself.
                                if (cur !is k_2) Thread.setDefaultUncaughtExceptionHandler(
                                    k_2(
                                        1,
                                        cur
                                    )
                                )
                            }
                        }

                        // Each display setting is written and applied separately through the
                        // shared editor. The offerwall activity starts only after all of these
                        // writes are queued.
                        PrefStore.disSetEditor.putInt("PREFER_LIST_DISPLAY_TYPE", 1).apply()
                        PrefStore.disSetEditor.putInt("PREFER_BENEFITS_DISPLAY_TYPE", 1).apply()
                        PrefStore.disSetEditor.putBoolean("PREFER_PURCHASE_BENEFITS_VISIBILITY", false).apply()
                        PrefStore.disSetEditor.putBoolean("PREFER_PRIVACY_POPUP", false).apply()
                        PrefStore.disSetEditor.putBoolean("PREFER_SYSTEM_DIALOG", true).apply()
                        PrefStore.disSetEditor.putBoolean("PREFER_FOOTER_VISIBILITY", false).apply()
                        PrefStore.disSetEditor.putBoolean("PREFER_PRIVACY_POPUP", true).apply()

                        // 오퍼월 실행
                        val i =
                            Intent(activity, NStationActivity::class.java)
                        activity.startActivity(i)
                    }
                } else if ("contact" == type) {
                    // MEMO: 주소록 선택 대응
                    activity.isPermissionPending = false
                    // isPermissionPending is set to false before the permission check, so
                    // pickContact receives false. The flag also stays on the activity while the
                    // permission launcher runs.
                    val permissions = arrayOf(Manifest.permission.READ_CONTACTS)

                    // When READ_CONTACTS is already granted, the picker opens at once. Otherwise
                    // mediaPickerLauncher requests the permission.
                    if (BaseAppActivity.hasPermissions(activity, *permissions)) {
                        activity.pickContact(activity.isPermissionPending)
                    } else {
                        activity.mediaPickerLauncher.launch(permissions)
                    }
                } else if ("allcontact" == type) {
                    // MEMO: 전체 주소록 선택 대응
                    activity.isPermissionPending = true
                    // This follows the same flow as contact, except that the flag stored and
                    // passed to pickContact is true.
                    val permissions = arrayOf(Manifest.permission.READ_CONTACTS)

                    if (BaseAppActivity.hasPermissions(activity, *permissions)) {
                        activity.pickContact(activity.isPermissionPending)
                    } else {
                        activity.mediaPickerLauncher.launch(permissions)
                    }
                } else if ("setting" == type) {
                    // MEMO 설정화면 열기
                    val settingIntent = Intent(activity, SettingActivity::class.java)
                    // The login name and type from args travel as extras to SettingActivity.
                    settingIntent.putExtra("extra_login_id", nStation.loginName)
                    settingIntent.putExtra("extra_login_type", nStation.loginType)
                    activity.startActivity(settingIntent)
                } else if ("alarm" == type) {
                    // MEMO 푸시 리스트 열기
                    val i =
                        Intent(activity, PushListActivity::class.java)
                    // The push list is started through permissionLauncher, a launcher that takes
                    // an Intent.
                    activity.permissionLauncher.launch(i)
                }
            }

            "permission" -> {
                val p = AppUtils.fromJson<WebInterfaceData.Permission?>(WebInterfaceData.Permission::class.java, argsJson)
                if (p == null || activity == null) return

                p.type = function
                activity as BaseWebViewActivity
                // Only type "image" acts, by posting ImageShowRunnable with code 14 and the parsed
                // permission arguments.
                if (p.type == "image") activity.runOnUiThread(
                    ImageShowRunnable(
                        14,
                        activity,
                        p
                    )
                )
            }

            "request" -> {
                // Request arguments are parsed before the host check, so an unparseable body ends
                // every request function.
                val r = AppUtils.fromJson<WebInterfaceData.Request?>(WebInterfaceData.Request::class.java, argsJson)
                if (r == null) return

                when (function) {
                    "pushinfo" -> {
                        // 푸시 알림 설정 상태 조회
                        if (activity == null) return
                        activity as BaseWebViewActivity
                        // The host is wrapped in NotificationHelper to reach its
                        // NotificationManager. areNotificationsEnabled() becomes "Y" or "N" for
                        // the callback, and nothing is sent when there is no callback name.
                        if (NotificationHelper(activity as Activity).notificationManager.areNotificationsEnabled()) {
                            if (r.callback != null) {
                                activity.runOnUiThread(
                                    ShareCallbackRunnable(
                                        r.callback!!,
                                        "Y",
                                        activity,
                                        14
                                    )
                                )
                            }
                        } else {
                            if (r.callback != null) {
                                activity.runOnUiThread(
                                    ShareCallbackRunnable(
                                        r.callback!!,
                                        "N",
                                        activity,
                                        14
                                    )
                                )
                            }
                        }
                    }

                    "pushagree" -> {
                        if (activity == null) return
                        activity as BaseWebViewActivity
                        // Push opt-in is set to true, and PushAgreeLambda receives both the
                        // request and the host.
                        activity.setPushOptin(
                            true,
                            PushAgreeLambda(r, activity)
                        )
                    }

                    "uuid" -> {
                        if (activity == null) return
                        activity as BaseWebViewActivity
                        if (r.callback != null) {
                            // uuid and otpcode both post DeferredActionRunnable, but with the
                            // arguments in opposite order, which selects different constructors.
                            // Each does nothing without a callback name.
                            activity.runOnUiThread(
                                DeferredActionRunnable(activity, r.callback!!)
                            )
                        }
                    }

                    "otpcode" -> {
                        // 인증번호 자동입력 기능
                        if (activity == null) return
                        activity as BaseWebViewActivity
                        if (r.callback != null) {
                            activity.runOnUiThread(
                                DeferredActionRunnable(
                                    r.callback!!,
                                    activity
                                )
                            )
                        }
                    }

                    "ospopup" -> {
                        if (activity == null) return
                        activity as BaseWebViewActivity
                        // The match on "deviceoff" ignores case, because type comes from args and
                        // is not lowercased. Any other type is ignored.
                        val optIn = r.type
                        if ("deviceoff".equals(
                                optIn,
                                ignoreCase = true
                            )
                        ) activity.runOnUiThread(WebActionRunnable(activity, 0))
                    }
                }
            }

            "close" -> {
                val link = AppUtils.fromJson<WebInterfaceData.Link?>(WebInterfaceData.Link::class.java, argsJson)
                if (link == null || activity == null) return
                // close also replaces the type with the function name. "tutorial" reports true to
                // onPermissionResult, and "newwindow" finishes the host unless it is a
                // MainActivity, so this path never closes the main screen.
                link.type = function

                activity as BaseWebViewActivity
                val linkType = link.type
                if ("tutorial" == linkType) {
                    activity.onPermissionResult(true)
                } else if ("newwindow" == linkType) {
                    if (activity !is MainActivity) {
                        activity.finish()
                    }
                }
            }
        }
    }
}
