/*
 * Handles the result of a push-agreement request for SettingActivity, and branch selects what it
 * does. Branch 0 answers the push toggle: it stores the agreed value, syncs the switch and shows a
 * consent dialog, or on failure flips the switch back and shows the error. Any other branch fills
 * the settings screen on success, giving the push, license, cache, version and login rows their
 * text, state and listeners before revealing the content. On failure it shows a common error
 * dialog instead. Each call first hides the loading indicator.
 */
package app.ui.handlers

import app.hybrid.AppUtils
import app.hybrid.DialogHelper
import app.listeners.AutoLoginCheckedListener
import app.prefs.LoginPrefs
import com.eltarix.kshop.App
import com.eltarix.kshop.R
import com.eltarix.kshop.SettingActivity
import com.eltarix.kshop.api.response.PushAgreeResponse
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat

class SettingLoginCallback(
    private val activity: SettingActivity,
    private val branch: Int
) : Function3<Boolean, PushAgreeResponse?, Throwable?, Unit> {
    override fun invoke(success: Boolean, response: PushAgreeResponse?, error: Throwable?) {
        when (branch) {
            0 -> {
                activity.setLoadingVisible(false)
                if (success) {
                    // A null response counts as not agreed.
                    val agreed = response != null && response.valueOnSet
                    LoginPrefs.setPushAgreed(agreed)
                    (activity.binding.pushRow.toggle as SwitchCompat).isChecked = agreed
                    DialogHelper.showAdConsentDialog(
                        activity,
                        agreed,
                        ConstantUnitLambda.THIRD
                    )
                } else {
                    (activity.binding.pushRow.toggle as SwitchCompat).let { it.isChecked = !it.isChecked }
                    activity.showErrorDialog(error, ConstantUnitLambda.FOURTH)
                }
            }
            else -> {
                activity.setLoadingVisible(false)
                if (success) {
                    // This branch reads isAgreed(), whereas branch 0 reads valueOnSet. A null
                    // response again means false.
                    val savedParam = response?.isAgreed() ?: false
                    LoginPrefs.setPushAgreed(savedParam)

                    // Push 알림받기
                    (activity.binding.pushRow.title as TextView).text = "Push 알림받기"
                    // The switch is checked only when the saved agreement and the
                    // areNotificationsEnabled check are both true, so it can read off even though
                    // agreement was stored.
                    val isPushEnabled = savedParam && D.n_2(activity).a.areNotificationsEnabled()
                    (activity.binding.pushRow.toggle as SwitchCompat).isChecked = isPushEnabled

                    (activity.binding.pushRow.toggle as SwitchCompat).setOnClickListener(
                        SettingSwitchListener(activity, activity.binding.pushRow)
                    )

                    // 오픈소스 라이선스
                    (activity.binding.licenseRow.title as TextView).text = "오픈소스 라이선스"
                    (activity.binding.licenseRow.action as TextView).text = "정보 확인"
                    (activity.binding.licenseRow.action as TextView).setOnClickListener(
                        SettingsClickListener(activity, 4)
                    )

                    // 캐시 삭제
                    (activity.binding.cacheRow.title as TextView).text = "캐시 삭제"
                    (activity.binding.cacheRow.action as TextView).text = "실행"
                    (activity.binding.cacheRow.action as TextView).setOnClickListener(
                        SettingsClickListener(activity, 3)
                    )

                    // 앱 버전 정보
                    (activity.binding.appVersionRow.title as TextView).text = "앱 버전 정보"

                    // The loop below always runs at least once, because split returns one or more
                    // parts, so this starting value is always replaced.
                    var showUpdate = true
                    val currentVersion = AppUtils.getVersionName()
                    val latestVersion = App.instance.appGlobalData.introInfo?.data?.appInfo?.latestVersion ?: ""

                    // Show current version
                    (activity.binding.appVersionRow.value as TextView).text = "현재 버전 $currentVersion"
                    (activity.binding.appVersionRow.value as TextView).visibility = View.VISIBLE

                    // Parts that are not integers count as 0: "1.2-beta" becomes [1, 0], and an
                    // empty latestVersion becomes [0].
                    val cv = currentVersion.split(".").map { it.toIntOrNull() ?: 0 }
                    val lv = latestVersion.split(".").map { it.toIntOrNull() ?: 0 }

                    // The versions are compared part by part, and the shorter list is padded with
                    // zeros. For current "1.2.10" and latest "1.3", index 0 ties at 1 and index 1
                    // has 3 > 2, so the update action shows. "1.0" against "1.0.0" ties throughout
                    // and hides the action, and a missing latest version also hides it.
                    val maxLength = maxOf(cv.size, lv.size)
                    for (i in 0 until maxLength) {
                        val cVal = cv.getOrElse(i) { 0 }
                        val lVal = lv.getOrElse(i) { 0 }
                        if (lVal > cVal) {
                            showUpdate = true
                            break
                        } else if (lVal < cVal) {
                            showUpdate = false
                            break
                        } else {
                            // Equal
                            showUpdate = false
                        }
                    }

                    // Show update button only if latestVersion > currentVersion
                    if (showUpdate) {
                        (activity.binding.appVersionRow.action as TextView).text = "업데이트"
                        (activity.binding.appVersionRow.action as TextView).setOnClickListener(
                            SettingsClickListener(activity, 5)
                        )
                    } else {
                        (activity.binding.appVersionRow.action as TextView).visibility = View.GONE
                    }

                    // Absent extras become empty strings, so a missing login id is treated as
                    // logged out.
                    val id = activity.intent.getStringExtra("extra_login_id") ?: ""
                    val loginType = activity.intent.getStringExtra("extra_login_type") ?: ""

                    // If there is no login id, trigger logout process
                    if (id.isEmpty()) {
                        val prefs = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE)
                        // Logout runs only while the preferences still say logged in, so an
                        // already logged-out state triggers nothing here.
                        if (prefs.getBoolean("is_login", false)) {
                            BaseAppActivity.logout2(false)
                        }
                    }

                    if (id.isNotEmpty()) {
                        // Auto Login
                        (activity.binding.autoLoginRow.title as TextView).text = "자동 로그인"
                        val isAutoLogin = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE).getBoolean("is_auto_login", false)
                        (activity.binding.autoLoginRow.toggle as SwitchCompat).isChecked = isAutoLogin
                        (activity.binding.autoLoginRow.toggle as SwitchCompat).setOnCheckedChangeListener(
                            AutoLoginCheckedListener(activity, 1)
                        )

                        // Biometric login
                        (activity.binding.loginTypeRow.title as TextView).text = "생체 로그인"
                        val isBioLogin = App.instance.getSharedPreferences("kshop", Context.MODE_PRIVATE).getBoolean("use_bio_auth", false)
                        (activity.binding.loginTypeRow.toggle as SwitchCompat).isChecked = isBioLogin

                        // Only the memberlogin type, in any letter case, can use the biometric
                        // switch. Other types leave it unchecked and disabled and hide
                        // bioAuthView.
                        val isMemberLogin = "memberlogin".equals(loginType, ignoreCase = true)
                        if (isMemberLogin) {
                            activity.binding.bioAuthView.visibility = View.VISIBLE
                            (activity.binding.loginTypeRow.toggle as SwitchCompat).isEnabled = true
                            (activity.binding.loginTypeRow.toggle as SwitchCompat).setOnClickListener(
                                SettingSwitchListener(activity.binding.loginTypeRow, activity)
                            )
                        } else {
                            activity.binding.bioAuthView.visibility = View.GONE
                            (activity.binding.loginTypeRow.toggle as SwitchCompat).isChecked = false
                            (activity.binding.loginTypeRow.toggle as SwitchCompat).isEnabled = false
                        }
                    }

                    // These three visibilities follow the login id. With an id the login-type and
                    // logout rows show and the login group hides, and without one it is the
                    // reverse.
                    activity.binding.loginTypeView.visibility = if (id.isNotEmpty()) View.VISIBLE else View.GONE
                    activity.binding.loginGroupView.visibility = if (id.isNotEmpty()) View.GONE else View.VISIBLE
                    (activity.binding.logoutRow.root as LinearLayout).visibility = if (id.isNotEmpty()) View.VISIBLE else View.GONE

                    // The id becomes the logout title only for memberlogin or simplelogin. For
                    // other types INVISIBLE hides the text but keeps its space, unlike GONE.
                    val lt = loginType.lowercase()
                    val isMember = lt == "memberlogin" || lt == "simplelogin"
                    val logoutTitle = activity.binding.logoutRow.title as TextView
                    if (isMember) {
                        logoutTitle.text = id
                    } else {
                        logoutTitle.visibility = View.INVISIBLE
                    }
                    (activity.binding.logoutRow.action as TextView).text = "로그아웃"
                    (activity.binding.logoutRow.action as TextView).setOnClickListener(
                        SettingsClickListener(activity, 1)
                    )

                    // Info Button
                    activity.binding.infoButton.setOnClickListener(
                        SettingsClickListener(activity, 2)
                    )

                    (activity.binding.toolbar.e as ImageView).setOnClickListener(
                        SettingsClickListener(activity, 0)
                    )
                    (activity.binding.toolbar.v as View).setOnTouchListener(
                        SettingsTouchListener(0, activity)
                    )

                    // The content view is revealed only after every row is set up, and the return
                    // stops the error dialog below from also showing.
                    activity.binding.contentView.visibility = View.VISIBLE
                    return
                }
                // This is reached only when the request failed, and the dialog passes
                // SettingActivityActionLambda with 4 as its action.
                val msg = activity.getString(R.string.error_common)
                DialogHelper.showMessageDialog(
                    activity,
                    msg,
                    null,
                    SettingActivityActionLambda(activity, 4),
                    12
                )
            }
        }
    }
}
