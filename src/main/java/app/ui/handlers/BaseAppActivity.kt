/*
 * Base activity that holds the push-agree view model, the chosen screen transition, a loading
 * view, and helpers for links, permissions and logout. The view model comes from ScopeContext, fed
 * by BaseActivityProviderLambda for its store, factory and creation extras. onCreate subscribes
 * two result handlers to the view model's marketing and agree LiveData. setPushOptin and
 * requestPushAgreeInfo store their callback in a field before starting a request. applyTransition
 * records the transition so finish can play the matching exit.
 */
package app.ui.handlers

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import androidx.core.content.edit
import app.hybrid.AppUtils
import app.hybrid.DialogHelper
import app.notice.PushAgreeResultHandler
import app.notice.PushAgreeViewModel
import base.AppContext
import callbacks.DialogCallbackLambda
import com.eltarix.kshop.App
import com.eltarix.kshop.IntroActivity
import com.eltarix.kshop.MainActivity
import com.eltarix.kshop.R
import com.eltarix.kshop.api.requestGetPushAgreeInfo
import com.eltarix.kshop.api.response.PushAgreeResponse
import com.useinsider.insider.Insider
import compat.TransitionCompat
import config.AppConfig
import io.reactivex.rxjava3.disposables.CompositeDisposable
import logging.AppLogHolder
import observers.ResultObserver
import permission.PermissionCompat
import push.PushSettings
import app.prefs.PrefsHelper
import util.ActivityResultLambda
import viewmodel.ScopeContext
import java.io.IOException

/**
 * 앱의 기본 활동 클래스.
 *
 * 주요 메서드:
 * - openLink(String) — MainActivity로 링크 이동
 * - restartToIntroIfRestored(Bundle) — 복원된 상태면 인트로로 재시작
 * - applyTransition(JsBridgeHandler) — 애니메이션 설정
 * - setPushOptin(boolean, Function0) — 푸시 알림 동의/거부
 * - setLoadingVisible(boolean) — 로딩 UI 표시/숨김
 * - finish() — 종료 애니메이션
 * - onCreate(Bundle) — 시스템 바 스타일링
 * - logout2(Boolean) — 로그아웃 처리
 */
abstract class BaseAppActivity : AppContext() {
    private var loadingView: View? = null

    internal var loadingShown: Boolean = false

    internal var pushAgreeCallback: ((Boolean, PushAgreeResponse?, Throwable?) -> Unit)? = null
    internal var optinCallback: ((Boolean, PushAgreeResponse?, Throwable?) -> Unit)? = null
    var permissionState: NotificationPermissionLambda? = null

    /**
     * Providers are passed as store (1), factory (0), then extras (2), matching the index mapping
     * in BaseActivityProviderLambda.
     */
    val viewModelLazy = ScopeContext(
        PushAgreeViewModel::class,
        BaseActivityProviderLambda(this, 1),
        BaseActivityProviderLambda(this, 0),
        BaseActivityProviderLambda(this, 2),
    )

    /**
     * finish reads this to pick the exit animation. When it is DEVICE_DEFAULT, applyTransition
     * returns early and overrides nothing.
     */
    var transitionType: JsBridgeHandler = JsBridgeHandler.DEVICE_DEFAULT

    val activityLauncher = r(ActivityResultLambda(18, this), androidx.fragment.app.H_2(1))

    /**
     * Resolution of the link: blank or whitespace gives AppConfig.baseUrl. A non-http(s) value is
     * joined to the base, so "/cart" and "cart" both become baseUrl + "/cart". An http or https
     * URL is kept as is. CLEAR_TOP with SINGLE_TOP lets an existing MainActivity in the task take
     * the intent instead of a new copy.
     */
    fun openLink(url: String) {
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra("extra_need_landing", true)
            putExtra("extra_landing_go_home", true)
            val link = url
            val target = when {
                link.isBlank() -> AppConfig.baseUrl
                !URLUtil.isNetworkUrl(link) -> if (link.startsWith("/")) AppConfig.baseUrl + link else "${AppConfig.baseUrl}/$link"
                else -> link
            }
            putExtra("extra_link", target)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(intent)
    }

    /**
     * A non-null saved state means the activity is being recreated. In that case it starts
     * IntroActivity, finishes every activity in this task affinity and returns true. A fresh start
     * returns false and does nothing.
     */
    fun restartToIntroIfRestored(savedState: Bundle?): Boolean {
        if (savedState == null) {
            return false
        }
        AppLogHolder.logger.log()
        val intent = Intent(this, IntroActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(intent)
        finishAffinity()
        return true
    }

    fun applyTransition(type: JsBridgeHandler) {
        transitionType = type
        if (type == JsBridgeHandler.DEVICE_DEFAULT) {
            return
        }

        // 애니메이션 리소스 ID
        val enterAnim: Int
        val exitAnim: Int
        // Ordinal 1 slides in from the right and 2 from the bottom, with the outgoing screen using
        // stay. Ordinal 0 passes 0 for both, which requests no animation.
        when (type.ordinal) {
            1 -> {
                enterAnim = R.anim.slide_in_right
                exitAnim = R.anim.stay
            }
            2 -> {
                enterAnim = R.anim.slide_in_bottom
                exitAnim = R.anim.stay
            }
            0 -> {
                enterAnim = 0
                exitAnim = 0
            }
            else -> {
                enterAnim = -1
                exitAnim = enterAnim
            }
        }

        // From API 34 the transition goes through TransitionCompat, because
        // overridePendingTransition is deprecated there.
        if (Build.VERSION.SDK_INT >= 34) {
            TransitionCompat.overrideTransition(this, enterAnim, exitAnim)
        } else {
            overridePendingTransition(enterAnim, exitAnim)
        }
    }

    /**
     * The callback is stored before the request starts. An agreed value sends Y for both request
     * arguments, otherwise N for both.
     */
    fun setPushOptin(agreed: Boolean, callback: ((Boolean, PushAgreeResponse?, Throwable?) -> Unit)?) {
        this.optinCallback = callback
        if (agreed) {
            getViewModel().requestPushAgree("Y", "Y")
        } else {
            getViewModel().requestPushAgree("N", "N")
        }
    }

    fun setLoadingVisible(visible: Boolean) {
        loadingView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLoading(view: View) {
        loadingView = view
        view.visibility = View.GONE
    }

    /**
     * Runs super.finish first, then mirrors the entry animation: the incoming screen stays while
     * this one slides out right or bottom. Ordinals other than 0, 1 and 2 keep the default exit.
     */
    override fun finish() {
        super.finish()
        // 애니메이션 리소스 ID
        val enterAnim: Int
        val exitAnim: Int
        when (transitionType.ordinal) {
            1 -> {
                enterAnim = R.anim.stay
                exitAnim = R.anim.slide_out_right
            }
            2 -> {
                enterAnim = R.anim.stay
                exitAnim = R.anim.slide_out_bottom
            }
            0 -> {
                enterAnim = 0
                exitAnim = 0
            }
            else -> return
        }

        if (Build.VERSION.SDK_INT >= 34) {
            TransitionCompat.overrideTransition(this, enterAnim, exitAnim)
        } else {
            overridePendingTransition(enterAnim, exitAnim)
        }
    }

    public override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        val detectDarkMode = androidx.activity.z_2.d
        val statusBarStyle = androidx.activity.A_2(0, 0, detectDarkMode)
        val navigationBarStyle = androidx.activity.A_2(
            androidx.activity.l_2.a,
            androidx.activity.l_2.b,
            detectDarkMode,
        )
        val window = this.window
        val decorView = window.decorView
        val statusBarColor = detectDarkMode.invoke(decorView.resources) as Boolean
        val navigationBarColor = detectDarkMode.invoke(decorView.resources) as Boolean

        val condition: androidx.activity.o_2
        if (Build.VERSION.SDK_INT >= 29) {
            condition = androidx.activity.n_2()
        } else {
            condition = androidx.activity.m_2()
        }

        condition.a(statusBarStyle, navigationBarStyle, window, decorView, statusBarColor, navigationBarColor)

        // Both LiveData streams are observed with this activity as lifecycle owner, so delivery
        // follows its lifecycle.
        val marketingLiveData = getViewModel().marketingAgreeLiveData
        val primaryHandler = PrimaryApiResultHandler(this)
        marketingLiveData.observe(this, LiveDataObserverAdapter(primaryHandler))

        val agreeLiveData = getViewModel().agreeLiveData
        val secondaryHandler = SecondaryApiResultHandler(this)
        agreeLiveData.observe(this, LiveDataObserverAdapter(secondaryHandler))
    }

    /**
     * An IOException of any subclass picks the network message. Anything else, including null,
     * picks the common message.
     */
    open fun showErrorDialog(error: Throwable?, onRetry: (() -> Any?)?) {
        // 문자열 리소스 ID
        val message = if (error is IOException) {
            getString(R.string.error_network)
        } else {
            getString(R.string.error_common)
        }
        DialogHelper.showMessageDialog(
            context = this,
            message = message,
            confirmAction = DialogCallbackLambda(onRetry, 1),
        )
    }

    fun getViewModel(): PushAgreeViewModel = viewModelLazy.value as PushAgreeViewModel

    /**
     * Access and refresh tokens are sent only while is_login is true; logged-out requests pass
     * empty strings. The subscription is added to the view model's CompositeDisposable so it is
     * disposed along with the others held there.
     */
    fun requestPushAgreeInfo(callback: ((Boolean, PushAgreeResponse?, Throwable?) -> Unit)?) {
        this.pushAgreeCallback = callback
        val agreeViewModel = getViewModel()
        val deviceId = PrefsHelper.getDeviceId()
        val nkat = if (PrefsHelper.prefs().getBoolean("is_login", false)) {
            PrefsHelper.prefs().getString("pref_app_nkat", "") ?: ""
        } else {
            ""
        }
        val nkrt = if (PrefsHelper.prefs().getBoolean("is_login", false)) {
            PrefsHelper.prefs().getString("pref_app_nkrt", "") ?: ""
        } else {
            ""
        }
        val disposable = requestGetPushAgreeInfo(deviceId, nkat, nkrt, AppUtils.getVersionName())
        val handler = PushAgreeResultHandler(agreeViewModel)
        val onNext = io.sentry.util.k_2(2, handler)
        val subscription = ResultObserver(onNext)
        disposable.subscribe(subscription)
        (agreeViewModel.compositeDisposable.value as CompositeDisposable).add(subscription)
    }

    companion object {
        const val HANDLER_DEFAULT: Int = 0

        @JvmStatic
        fun openNotificationSettings(context: Context) {
            val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS").apply {
                putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun hasPermissions(context: Context, vararg permissions: String): Boolean {
            // Stops at the first permission whose check is not 0. An empty list returns true.
            for (perm in permissions) {
                if (PermissionCompat.check(context, perm) != 0) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun handlePushAgreeResult(activity: BaseAppActivity, success: Boolean, response: PushAgreeResponse?, error: Throwable?) {
            if (success) {
                PushSettings.setPushOptIn(response?.valueOnSet ?: false)
                DialogHelper.showAdConsentDialog(activity, response?.valueOnSet ?: false, PushResultLambda.onConsent)
            } else {
                activity.showErrorDialog(error, PushResultLambda.onError)
            }
        }

        @JvmStatic
        fun savePermissionDenyState(state: Int, type: String) {
            App.instance.getSharedPreferences("kshop", 0).edit {
                putInt("pref_deny_state_" + type, state)
            }
        }

        @JvmStatic
        fun logout2(appType: Boolean) {
            AppLogHolder.logger.log()
            PrefsHelper.prefs().edit {
                putBoolean("is_login", false)
            }
            PrefsHelper.prefs().edit {
                putBoolean("is_auto_login", false)
            }
            App.instance.appGlobalData.userInfo = null
            if (appType) {
                val insider = Insider.Instance
                insider.getCurrentUser().logout()
                PrefsHelper.prefs().getBoolean("pref_is_agreed_push_on_logout", false)
                AppLogHolder.logger.log()
                insider.getCurrentUser().setCustomAttributeWithBoolean("info_push_optin", PrefsHelper.prefs().getBoolean("pref_is_agreed_push_on_logout", false))
                insider.getCurrentUser().setCustomAttributeWithBoolean("mkt_push_optin", PrefsHelper.prefs().getBoolean("pref_is_agreed_push_on_logout", false))
                insider.getCurrentUser().setPushOptin(PrefsHelper.prefs().getBoolean("pref_is_agreed_push_on_logout", false))
            }
        }
    }
}
